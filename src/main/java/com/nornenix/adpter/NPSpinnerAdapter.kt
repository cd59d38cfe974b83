package com.nornenix.adpter

import android.content.Context
import android.widget.ArrayAdapter

/** The profile form's state list: one row layout, the name in its text view. */
class NPSpinnerAdapter(context: Context, resource: Int, textViewResourceId: Int, items: ArrayList<String>) :
    ArrayAdapter<String>(context, resource, textViewResourceId, items)
