/*
 * Renders the side menu in a RecyclerView, each row showing a name, an icon glyph built from a
 * hexadecimal code point, and a bottom separator. Text, icon and separator colors all come from
 * the variables map held by AppController. The adapter only binds display; it attaches no click
 * handling to the rows.
 */
package com.example.android.dynamicwebview.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.dynamicwebview.Model.MenuListModel;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.controller.AppController;
import com.example.android.dynamicwebview.ui.CustomImageTextView;

import java.util.List;
import java.util.Map;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {


    /**
     * Filled in onCreateViewHolder, which RecyclerView calls before any bind, so onBindViewHolder
     * can read colors from it.
     */
    public Map<String,String> variables;

    private Context context;
    List<MenuListModel> category_data;


    public MenuAdapter(Context mContext, List<MenuListModel> category_data)
    {
        this.context = mContext;
        this.category_data = category_data;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_list, parent, false);
        variables = AppController.getInstance().getVariables();

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every color below passes through Color.parseColor, which throws if the key is missing or
        // its value is not a color string.
        final MenuListModel menudata = category_data.get(position);
        holder.menu_txt.setText(menudata.getName());
        holder.menu_txt.setTextColor(Color.parseColor(variables.get("slide_view_text_color")));

        // The icon field is a hex code point: parsed base 16, then turned into one char or a
        // surrogate pair. For example "f015" gives 61461, a single char, while "1f600" exceeds
        // 0xFFFF and yields two chars. Non-hex text throws NumberFormatException, and a value
        // beyond the Unicode range makes Character.toChars throw IllegalArgumentException.
        String myicon = new String(Character.toChars(Integer.parseInt(menudata.getIcon(),16)));
        holder.citvmenuicon.setText(myicon);
        holder.citvmenuicon.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));

        holder.view_line_menu.setBackgroundColor(Color.parseColor(variables.get("slide_view_menu_bottom_separator_color")));
    }

    @Override
    public int getItemCount() {
        return category_data.size();
    }

    // Provide a reference to the views for each data item
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView menu_txt;
        public CustomImageTextView citvmenuicon;
        View view_line_menu;
        public ViewHolder(View itemView) {
            super(itemView);
            // Get the widgets reference from layout
            menu_txt= itemView.findViewById(R.id.menu_txt);
            citvmenuicon = itemView.findViewById(R.id.citvmenuicon);
            view_line_menu = itemView.findViewById(R.id.view_line_menu);
        }
    }
}
