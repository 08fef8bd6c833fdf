/*
 * Shows or hides a reply row's operation area each time its floor label is tapped, and keeps the
 * visible state on the reply item.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.util.Logger;

class LayerToggleClickListener implements View.OnClickListener {

    final ReplyListAdapter owner;
    final PostItem reply;
    final ReplyListAdapter.ViewHolder holder;

    LayerToggleClickListener(ReplyListAdapter owner, PostItem reply, ReplyListAdapter.ViewHolder holder) {
        this.owner = owner;
        this.reply = reply;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Logger.log(owner.TAG, "into layer-text-onclick");
        // The flag on the item, not the view's current visibility, decides the direction, so a
        // false flag always shows the area.
        if (!reply.opAreaVisible) {
            holder.opArea.setVisibility(View.VISIBLE);
        } else {
            holder.opArea.setVisibility(View.GONE);
        }

        // Flipped after the view change so the flag matches what is now on screen.
        reply.opAreaVisible = !reply.opAreaVisible;
    }
}
