/*
 * Turns the chosen entry in the report-reason dialog into a report request (op 1) carrying that
 * entry's text.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

class ReportReasonClickListener implements DialogInterface.OnClickListener {

    final ReplyListAdapter owner;
    final PostItem reply;
    final String[] listItems;

    ReportReasonClickListener(ReplyListAdapter owner, PostItem reply, String[] listItems) {
        this.owner = owner;
        this.reply = reply;
        this.listItems = listItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which indexes the same array shown in the dialog; for example 4 sends "其他".
        owner.sendReport(reply, 1, listItems[which]);
    }
}
