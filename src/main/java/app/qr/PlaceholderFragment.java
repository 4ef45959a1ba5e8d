/*
 * A fragment whose whole view is the layoutPlaceholder layout. Its constructor sets the fields to
 * null and false, and nothing in the class reads them.
 */
package app.qr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderFragment extends Fragment {
    boolean hasLoaded;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;

    public PlaceholderFragment() {
        this.recyclerView = null;
        this.adapter = null;
        this.hasLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With false for attachToRoot, inflate returns the new root view instead of the container,
        // and the fragment manager attaches it.
        return inflater.inflate(LayoutIds.layoutPlaceholder, container, false);
    }
}
