/*
 * Shows a list of languages in a RecyclerView, each row a title plus a separator tinted from the
 * shared variables map held by AppController. Tapping a row stores that row's language code in the
 * app's private preferences and then opens SplashActivity. The variables map is fetched in
 * onCreateViewHolder, so binding relies on a holder having been created first, which RecyclerView
 * does before any bind.
 */
package com.example.android.dynamicwebview.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.dynamicwebview.Model.MenuListModel;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.SplashActivity;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;

import java.util.List;
import java.util.Map;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {

    /**
     * Held by reference as passed in, so getItemCount and the click handler read the caller's list
     * as it is at that moment.
     */
    private List<MenuListModel> language_list;
    Context context;
    public Map<String,String> variables;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView language_txt;
        View view_line;
        LinearLayout ll_language;
        public MyViewHolder(View view)
        {
            super(view);
            language_txt = view.findViewById(R.id.language_txt);
            view_line = view.findViewById(R.id.view_line);
            ll_language = view.findViewById(R.id.ll_language);
        }
    }

    public LanguageAdapter(List<MenuListModel> language_list,Context mcontext)
    {
        this.language_list = language_list;
        this.context = mcontext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_list_item, parent, false);
        // Stored here so onBindViewHolder can look up the separator color; Color.parseColor throws
        // if that key is absent or its value is not a color string.
        variables = AppController.getInstance().getVariables();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        final MenuListModel lang_list_item = language_list.get(position);
        // Disables recycling for this holder, so rows that scroll away are discarded instead of
        // rebound, and onCreateViewHolder runs again for each row shown.
        holder.setIsRecyclable(false);
        holder.view_line.setBackgroundColor(Color.parseColor(variables.get("slide_view_menu_bottom_separator_color")));
        holder.language_txt.setText(lang_list_item.getLang_title());

        holder.ll_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the selected language in SharedPreferences
                SharedPreferences.Editor editor = context.getSharedPreferences(Utils.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                // The code goes under the key "lang_code"; apply() updates the in-memory
                // preferences at once and writes to disk in the background, so the activity
                // started next already sees the new value.
                editor.putString("lang_code",language_list.get(position).getLang_code());
                editor.apply();

                // After choosing language move to splash activity
                Intent langcode_it= new Intent(context,SplashActivity.class);
                // No extras are attached, so the chosen language reaches SplashActivity only
                // through the stored preference.
                context.startActivity(langcode_it);
            }
        });
    }


    @Override
    public int getItemCount() {
        return language_list.size();
    }
}
