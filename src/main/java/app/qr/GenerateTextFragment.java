/*
 * Builds a screen with a Text button that opens GenerateTextQRActivity. onCreateView inflates
 * layoutGenerateText, sets the button's click handler to start that activity, then labels the
 * button and tints its icon.
 */
package app.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvefen.qrcodescanner.GenerateTextQRActivity;

public class GenerateTextFragment extends Fragment {
    /**
     * The constructor sets these to false and null, and nothing in this class changes them.
     */
    boolean hasLoaded;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;

    public GenerateTextFragment() {
        this.recyclerView = null;
        this.adapter = null;
        this.hasLoaded = false;
    }

    public static GenerateTextFragment newInstance() {
        return new GenerateTextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.layoutGenerateText, container, false);

        v.findViewById(ViewIds.buttonText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GenerateTextFragment.this.getContext(), GenerateTextQRActivity.class);
                GenerateTextFragment.this.startActivity(i);
            }
        });

        // textLabel and imageIcon are searched inside the button view, so they must be its
        // children. Otherwise findViewById returns null and the next call on it throws a
        // NullPointerException.
        View view = v.findViewById(ViewIds.buttonText);
        ((TextView) view.findViewById(ViewIds.textLabel)).setText("Text");

        ImageView icon = view.findViewById(ViewIds.imageIcon);
        icon.setImageResource(DrawableIds.iconText);
        // TextIds.textTitle is resolved as a color resource here. getContext() is non-null while
        // onCreateView runs, because the fragment is attached by then.
        DrawableCompat.setTint(icon.getDrawable(), ContextCompat.getColor(getContext(), TextIds.textTitle));

        return v;
    }
}
