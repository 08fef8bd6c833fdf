/*
 * Handles a tap on one channel grid cell: outside a drag it selects that cell's tab and closes the
 * popup, and during a drag it ends the drag instead.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

class ChannelClickListener implements View.OnClickListener{
    
    final ChannelGridAdapter adapter;
    /**
     * The position is fixed when the cell view is built, and it indexes the adapter's current tabs
     * list when the tap happens.
     */
    final int position;    
  ChannelClickListener(ChannelGridAdapter adapter, int position){
      this.adapter = adapter;
      this.position = position;
  }
    
        @Override
        public void onClick(View v) {
            if (!adapter.gridView.isDragging()) {
                adapter.fragment.selectTab(adapter.tabs.get(position).getFlag());                
                adapter.fragment.dismissPopup();
            }else {
                adapter.gridView.stopDrag();
                adapter.gridView.setDrag(false);
            }
        }
}
