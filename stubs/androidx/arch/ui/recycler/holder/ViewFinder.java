// Stand-in for the app framework's view lookup helper (androidx.arch, not AndroidX): finds views
// under a root once and sets their image or text.
package androidx.arch.ui.recycler.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewFinder {

    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewFinder(View root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public ViewFinder image(int id, int resId) {
        ImageView view = find(id);
        view.setImageResource(resId);
        return this;
    }

    public ViewFinder label(int id, CharSequence text) {
        TextView view = find(id);
        view.setText(text);
        return this;
    }
}
