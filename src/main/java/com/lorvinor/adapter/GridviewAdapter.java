package com.lorvinor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.allmodulelib.LoginLib;
import com.lorvinor.Interfaces.novitypaysdkControl;

import java.util.ArrayList;

/** The home grid's cells (a TextView layout); a tap opens the entry through the screen. */
public class GridviewAdapter extends ArrayAdapter<String> {

    public GridviewAdapter(Context context, int layout, ArrayList<String> functions, RelativeLayout rootLayout) {
        super(context, layout, functions);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                novitypaysdkControl control = (novitypaysdkControl) getContext();
                String name = getItem(position);
                if (LoginLib.pageMap.get(name)) {
                    control.onPageControl(name);
                } else {
                    control.selectCall(position);
                }
            }
        });
        return view;
    }
}
