/*
 * Callback that receives the position of a tapped list item.
 */
package com.melnetec.sxttpjc.listener;

public interface OnListItemClickListener {
    void onItemClick(int position);
}
