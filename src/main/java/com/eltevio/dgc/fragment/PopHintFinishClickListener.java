/*
 * Finishes channel editing by replacing every stored ScrollTabsEntity row with the host's gridTabs
 * in their current order, then closes the popup and reloads the tabs.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.util.DebugLog;

/**
 * 频道编辑完成：保存拖动后的标签顺序，关闭弹出窗口并刷新标签
 */
class PopHintFinishClickListener implements View.OnClickListener {

    final HomeFragment host;

    PopHintFinishClickListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        try {
            // Rows are deleted before saving so the table holds only the edited list. If either
            // call throws, the error is logged and the popup still closes and the tabs still
            // reload.
            host.dbHelper.deleteAll(ScrollTabsEntity.class);
            host.dbHelper.saveAll(host.gridTabs);
        } catch (DbException e) {
            DebugLog.error(e.getMessage(), e);
        }
        host.dismissPopup();
        host.loadTabs();
    }
}
