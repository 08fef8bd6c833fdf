/*
 * Header click handler for TabVerticalLayout.
 */
package selnotia.widget;

import android.view.View;

/** 点标题栏：收起或展开下面的内容 */
class TipsClickListener implements View.OnClickListener {
    final TabVerticalLayout owner;

    TipsClickListener(TabVerticalLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        View body = owner.getBodyView();
        // A missing or hidden body counts as collapsed, so the click selects; a visible body is
        // deselected.
        owner.setSelectedState(body == null || body.getVisibility() != View.VISIBLE);
    }
}
