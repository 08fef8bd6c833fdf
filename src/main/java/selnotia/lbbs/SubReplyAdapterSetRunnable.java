/*
 * Sets a reply row's nested list adapter to the reply's cached sub-reply adapter when the posted
 * task runs.
 */
package selnotia.lbbs;

class SubReplyAdapterSetRunnable implements Runnable {

    final ReplyListAdapter owner;
    final ReplyListAdapter.ViewHolder holder;
    final PostItem reply;

    SubReplyAdapterSetRunnable(ReplyListAdapter owner, ReplyListAdapter.ViewHolder holder, PostItem reply) {
        this.owner = owner;
        this.holder = holder;
        this.reply = reply;
    }

    @Override
    public void run() {
        // The field is read at run time, so a subAdapter cleared or replaced during the 30 ms
        // delay is what gets set.
        holder.subList.setAdapter(reply.subAdapter);
    }
}
