/*
 * Shows a two-option list dialog (the every_day and Only strings) and reports the chosen text to a
 * listener. Tapping a row stores that row's string in selectedOption and redraws the list, so the
 * adapter moves the check mark to whichever row's text equals it. The confirm button passes
 * selectedOption to the listener and closes the dialog, and the cancel button only closes it.
 * setCurSelectedOption can run before or after the view is built, because the adapter reads the
 * field each time it draws a row.
 */
package com.xm.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import xm.com.xmuilibrary.R;

/**
 * 单选列表对话框
 */
public class SingleSelectionDlg extends DialogFragment implements View.OnClickListener{

    private View rootView;
    private ListView listView;
    /**
     * Matched to rows by string equality, not by position; null leaves every row unchecked and is
     * what the listener receives if the user confirms without tapping a row.
     */
    private String selectedOption;
    private OnSingleSelectionListener singleSelectionLs;
    private OptionAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs here and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Passes false because DialogFragment attaches the returned view to the dialog itself.
        rootView = inflater.inflate(R.layout.dlg_single_selection, container, false);
        listView = rootView.findViewById(R.id.option_lv);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        initData();
        return rootView;
    }

    private void initData() {
        ArrayList<String> optionList = new ArrayList<>();
        optionList.add(getString(R.string.every_day));
        optionList.add(getString(R.string.Only));
        adapter = new OptionAdapter(getActivity(), optionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Keeps the text, not the index, and notifyDataSetChanged makes getView run again
                // so the old row loses its check and the new one gains it.
                selectedOption = (String) adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Confirm notifies the listener, if one is set, and then falls through to dismiss; cancel
        // only dismisses; any other id returns and leaves the dialog open.
        int id = view.getId();
        if (id == R.id.tv_sure) {
            if(null != singleSelectionLs) {
                singleSelectionLs.onOptionSelected(selectedOption);
            }
        } else if (id != R.id.tv_cancel) {
            return;
        }
        dismiss();
    }

    public void setCurSelectedOption(String curSelectedOption){
        selectedOption = curSelectedOption;
        // Before onCreateView the adapter is still null, so only the field is set and the first
        // draw of the list shows it.
        if(null != adapter){
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnSingleSelectionListener(OnSingleSelectionListener singleSelectionListener){
        singleSelectionLs = singleSelectionListener;
    }

    /**
     * Non-static inner class, because getView reads the dialog's selectedOption and getResources.
     */
    class OptionAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView leftIv;
            TextView rightTv;
        }

        private LayoutInflater inflater;
        private ArrayList<String> optionList;

        public OptionAdapter(Context context, ArrayList<String> optionList) {
            inflater = LayoutInflater.from(context);
            this.optionList = optionList;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of failing.
            return null == optionList ? 0 : optionList.size();
        }

        @Override
        public Object getItem(int i) {
            return null == optionList ? null : optionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row stores its holder as the view tag, and a recycled row takes the holder
            // back from the tag.
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_single_selection, viewGroup, false);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.leftIv = view.findViewById(R.id.iv_left);
            holder.rightTv = view.findViewById(R.id.tv_right);
            String option = (String)getItem(i);
            holder.rightTv.setText(option);
            // option is checked for null before equals, so a null item is never highlighted; if
            // two options had the same text, both would be.
            if(null != option && option.equals(selectedOption)){
                holder.rightTv.setTextColor(getResources().getColor(R.color.theme_color));
                holder.leftIv.setImageResource(R.drawable.ic_check_sel);
            }else{
                holder.rightTv.setTextColor(getResources().getColor(R.color.default_normal_text_color));
                holder.leftIv.setImageResource(R.drawable.ic_check_nor);
            }
            return view;
        }
    }

    /**
     * Receives the string of the checked row, or null, when confirm is pressed.
     */
    public interface OnSingleSelectionListener{
        void onOptionSelected(String selectedOption);
    }
}
