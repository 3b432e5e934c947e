// Stand-in: look of the document reader SDK's scanner screen (not served from Maven Central).
package com.ralnevio.documentreader.api.params;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

import com.ralnevio.documentreader.api.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings change only through edit() ... apply(); applyImmediately also tells a scanner screen
 * on show (a BaseActivity) to take them over.
 */
public class ParamsCustomization {
    /**
     * This stub only stores the look settings and nothing reads them back, while the reader SDK
     * applies them to its scanner screen.
     */
    private final Map<String, Object> values = new HashMap<>();

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final Map<String, Object> changes = new HashMap<>();

        public Editor setShowStatusMessages(boolean value) {
            changes.put("showStatusMessages", value);
            return this;
        }

        public Editor setShowResultStatusMessages(boolean value) {
            changes.put("showResultStatusMessages", value);
            return this;
        }

        public Editor setStatusTextSize(int value) {
            changes.put("statusTextSize", value);
            return this;
        }

        public Editor setResultStatusTextSize(int value) {
            changes.put("resultStatusTextSize", value);
            return this;
        }

        public Editor setResultStatusBackgroundColor(String value) {
            changes.put("resultStatusBackgroundColor", value);
            return this;
        }

        public Editor setMultipageButtonBackgroundColor(String value) {
            changes.put("multipageButtonBackgroundColor", value);
            return this;
        }

        public Editor setCustomStatusPositionMultiplier(float value) {
            changes.put("customStatusPositionMultiplier", value);
            return this;
        }

        public Editor setCustomLabelStatus(SpannableString value) {
            changes.put("customLabelStatus", value);
            return this;
        }

        public void apply() {
            values.putAll(changes);
        }

        public void applyImmediately(Context context) {
            apply();
            context.sendBroadcast(new Intent(BaseActivity.CUSTOMIZATION).setPackage(context.getPackageName()));
        }
    }
}
