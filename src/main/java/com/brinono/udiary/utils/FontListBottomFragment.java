/*
 * Shows a bottom sheet of twelve bundled fonts in a grid, previews the tapped font, and returns
 * the chosen position and FontFamily when Done is clicked. It must be built through newInstance,
 * which sets the callback and the current font id that the later lifecycle methods read. onCreate
 * builds the font resource list, and onViewCreated pairs it by index with two string arrays to
 * make the FontFamily items, then preselects the current font. The adaptor's selection callback
 * keeps positionSelected and fontSelected up to date, and the Done click reports those two fields.
 */
package com.brinono.udiary.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.model.FontFamily;
import com.brinono.udiary.ui.adaptor.FontSelectionAdaptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontListBottomFragment extends BottomSheetDialogFragment {

    /**
     * Font resource ids in the same order as the font_families and font_family_path arrays, so
     * index i of all three describes one font and is also its grid position.
     */
    private List<Integer> fontIdsList;
    private List<FontFamily> fontFamilyList;
    private RecyclerView fontFamilyRv;
    private TextView selectedFontTv;
    private TextView doneFont;
    private FontPathSelectionCallback fontPathSelectionCallback;
    private FontSelectionAdaptor fontSelectionAdaptor;
    /**
     * The pick reported on Done; the adaptor sets it to null when it reports a cleared selection.
     */
    private FontFamily fontSelected;
    private int positionSelected;
    /**
     * Font resource id of the font already in use; zero or less means none, so nothing is
     * preselected.
     */
    private int settedFontId;

    public interface FontPathSelectionCallback{
        void callback(int position, FontFamily fontFamily);
    }

    public static FontListBottomFragment newInstance(int font, final FontPathSelectionCallback fontPathSelectionCallback) {
        FontListBottomFragment fragment = new FontListBottomFragment();
        fragment.fontPathSelectionCallback = fontPathSelectionCallback;
        fragment.settedFontId = font;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        // The caller's callback is not kept when the system makes the sheet anew, as on a
        // rotation, so such a sheet closes and the font is picked again from the editor.
        if (fontPathSelectionCallback == null) {
            dismiss();
        }
        fontIdsList = Arrays.asList(R.font.acme, R.font.aguafina_script, R.font.aladin, R.font.allan, R.font.allura,
                R.font.almendra_italic, R.font.bilbo, R.font.bilbo_swash_caps, R.font.calligraffitti, R.font.cormorant_upright_medium,
                R.font.cutive_mono, R.font.cormorant_italic);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_selection_layout, null);
        fontFamilyRv = view.findViewById(R.id.font_list);
        selectedFontTv = view.findViewById(R.id.selected_font);
        doneFont = view.findViewById(R.id.done_font);
        // Two columns scrolling vertically; the staggered layout lets items of different heights
        // pack together.
        fontFamilyRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fontFamilyList = new ArrayList<>();
        List<String> fontFamilies = Arrays.asList(getActivity().getResources().getStringArray(R.array.font_families));
        List<String> fontFamilyPaths = Arrays.asList(getActivity().getResources().getStringArray(R.array.font_family_path));
        // The loop runs over font_families, so font_family_path and fontIdsList need at least as
        // many entries, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < fontFamilies.size(); i++) {
            fontFamilyList.add(new FontFamily(fontFamilies.get(i), false, fontFamilyPaths.get(i), fontIdsList.get(i)));
        }
        fontSelectionAdaptor = new FontSelectionAdaptor(getActivity(), fontFamilyList, new FontSelectionAdaptor.FontSelectedCallback() {
            @Override
            public void callBack(FontFamily fontFamily, int position) {
                if (fontFamily != null) {
                    // Resources.getFont exists only from API 26; older devices load the same font
                    // resource through ResourcesCompat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Typeface typeface = getActivity().getResources().getFont(fontFamily.getFontIds());
                        selectedFontTv.setTypeface(typeface);
                    } else {
                        Typeface typeface = ResourcesCompat.getFont(getActivity(), fontFamily.getFontIds());
                        selectedFontTv.setTypeface(typeface);
                    }
                    positionSelected = position;
                    // A position of -1 still updates positionSelected but leaves fontSelected at
                    // its previous value.
                    if (positionSelected != -1 && fontFamily != null){
                        fontSelected = fontFamily;
                    }
                } else {
                    // A null family clears the pick and resets the preview to sans serif, while
                    // positionSelected keeps its last value.
                    fontSelected = null;
                    selectedFontTv.setTypeface(Typeface.SANS_SERIF);
                }
            }
        });
        fontFamilyRv.setAdapter(fontSelectionAdaptor);
        // Runs after setAdapter and after fontFamilyList is filled; for example, with R.font.allan
        // passed in, indexOf gives 3, item 3 is highlighted, and Done returns that font unchanged
        // if nothing is tapped.
        if (settedFontId > 0){
            positionSelected = fontIdsList.indexOf(settedFontId);
            fontSelectionAdaptor.setSelectedFont(positionSelected);
            fontSelected = fontFamilyList.get(positionSelected);
        }
        doneFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no tap and no preset font, this reports position 0 and a null family, since
                // both fields keep their defaults.
                fontPathSelectionCallback.callback(positionSelected, fontSelected);
                dismiss();
            }
        });
    }
}
