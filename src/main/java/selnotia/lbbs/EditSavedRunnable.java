/*
 * Runs on the activity handler after an edit response arrives. It calls onEditSaved and then
 * clears isEditing.
 */
package selnotia.lbbs;

class EditSavedRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    EditSavedRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.onEditSaved();

		activity.isEditing = false;
	}
}
