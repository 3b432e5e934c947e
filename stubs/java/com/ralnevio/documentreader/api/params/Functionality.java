// Stand-in: behaviour settings of the document reader SDK (not served from Maven Central).
package com.ralnevio.documentreader.api.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings change only through edit() ... apply().
 */
public class Functionality {
    /**
     * This stub only stores the settings and reads back just the device name, whereas the reader
     * SDK's settings change how its scanner works.
     */
    private final Map<String, Object> values = new HashMap<>();

    public String getBtDeviceName() {
        return (String) values.get("btDeviceName");
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final Map<String, Object> changes = new HashMap<>();

        public Editor setVideoCaptureMotionControl(boolean value) {
            changes.put("videoCaptureMotionControl", value);
            return this;
        }

        public Editor setSkipFocusingFrames(boolean value) {
            changes.put("skipFocusingFrames", value);
            return this;
        }

        public Editor setShowSkipNextPageButton(boolean value) {
            changes.put("showSkipNextPageButton", value);
            return this;
        }

        public Editor setBtDeviceName(String value) {
            changes.put("btDeviceName", value);
            return this;
        }

        public void apply() {
            values.putAll(changes);
        }
    }
}
