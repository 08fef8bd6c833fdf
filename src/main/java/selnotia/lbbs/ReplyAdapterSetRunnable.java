/*
 * Sets a reply row's nested list adapter to the adapter cached on the reply when the task runs on
 * the adapter's handler.
 */
package selnotia.lbbs;

class ReplyAdapterSetRunnable implements Runnable {

    final ReplyListAdapter owner;
    final ReplyListAdapter.ViewHolder holder;
    final PostItem reply;

    ReplyAdapterSetRunnable(ReplyListAdapter owner, ReplyListAdapter.ViewHolder holder, PostItem reply) {
        this.owner = owner;
        this.holder = holder;
        this.reply = reply;
    }

    @Override
    public void run() {
        // reply.subAdapter is read when run, not when posted, so whatever the field holds after
        // the 30 ms delay is what gets set.
        holder.subList.setAdapter(reply.subAdapter);
    }
}
