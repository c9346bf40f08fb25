// Stand-in for SlimAdapter's DefaultViewInjector: applies IViewInjector calls to a row's views.
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultViewInjector implements IViewInjector {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    /**
     * Takes the row View, unlike SlimAdapter's DefaultViewInjector, which is built from a
     * SlimViewHolder.
     */
    public DefaultViewInjector(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    @Override
    public IViewInjector text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    @Override
    public IViewInjector textColor(int id, int color) {
        ((TextView) findViewById(id)).setTextColor(color);
        return this;
    }

    @Override
    public IViewInjector image(int id, int res) {
        ((ImageView) findViewById(id)).setImageResource(res);
        return this;
    }

    @Override
    public IViewInjector image(int id, Drawable drawable) {
        ((ImageView) findViewById(id)).setImageDrawable(drawable);
        return this;
    }

    @Override
    public IViewInjector visible(int id) {
        return visibility(id, View.VISIBLE);
    }

    @Override
    public IViewInjector gone(int id) {
        return visibility(id, View.GONE);
    }

    @Override
    public IViewInjector visibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public IViewInjector tag(int id, Object tag) {
        findViewById(id).setTag(tag);
        return this;
    }

    @Override
    public IViewInjector clicked(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }

    @Override
    public <V extends View> IViewInjector with(int id, Action<V> action) {
        action.action(this.<V>findViewById(id));
        return this;
    }
}
