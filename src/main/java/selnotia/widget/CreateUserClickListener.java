/*
 * Opens PersonalMainActivity from the owner's context, passing the owner's uid as the user_id
 * extra.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.PersonalMainActivity;

/** 创建人：打开他的主页 */
class CreateUserClickListener implements View.OnClickListener {
    final CircleInfoPopWin owner;

    CreateUserClickListener(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while no uid is known.
        if (owner.uid != null) {
            owner.context.startActivity(new Intent(owner.context, PersonalMainActivity.class).putExtra("user_id", owner.uid));
        }
    }
}
