/*
 * Holds one lazily made instance that keeps the Context of the first getInstance call; screenSize
 * asks that context's window service for the default display's size in pixels.
 */
package com.nordador.owatchface.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class SystemManager {
    private static SystemManager instance;
    private Context context;

    private SystemManager(Context context) {
        this.context = context;
    }

    public static SystemManager getInstance(Context context) {
        // Later calls return this same instance and drop the context they pass.
        if (instance == null) {
            instance = new SystemManager(context);
        }
        return instance;
    }

    /**
     * The display's size in pixels.
     */
    public Point screenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
