// Stand-in: zoom helper of the reader's camera fragments (the reader SDK is not served from Maven
// Central). Written from RegCameraFragment.getDefaultZoom.
package com.ralnevio.common.utils;

import com.ralnevio.common.RegCameraFragment;

import java.util.List;

public class CameraZoomUtil {

    /**
     * Index of the first zoom ratio (in hundredths) that reaches the wanted factor, the last index
     * when none does, 0 without ratios.
     */
    public static int getZoomFactor(RegCameraFragment fragment, float zoomFactor) {
        List<Integer> ratios = fragment.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) return 0;
        int wanted = Math.round(zoomFactor * 100);
        for (int i = 0; i < ratios.size(); i++) {
            if (ratios.get(i) >= wanted) return i;
        }
        return ratios.size() - 1;
    }
}
