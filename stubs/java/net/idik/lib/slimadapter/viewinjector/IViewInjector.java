// Stand-in for SlimAdapter's IViewInjector: setters on the views of one row, chained.
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * SlimAdapter's IViewInjector also has textSize, alpha and background; this stub omits them.
 */
public interface IViewInjector {
    <T extends View> T findViewById(int id);

    IViewInjector text(int id, CharSequence text);

    IViewInjector textColor(int id, int color);

    IViewInjector image(int id, int res);

    IViewInjector image(int id, Drawable drawable);

    IViewInjector visible(int id);

    IViewInjector gone(int id);

    IViewInjector visibility(int id, int visibility);

    IViewInjector tag(int id, Object tag);

    IViewInjector clicked(int id, View.OnClickListener listener);

    <V extends View> IViewInjector with(int id, Action<V> action);

    interface Action<V extends View> {
        void action(V view);
    }
}
