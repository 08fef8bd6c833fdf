/*
 * Click handler for a shop.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

import selnotia.util.ToastUtils;

/** 点商家：打开商家主页（selnotia.basic.ShopInfoActivity，extra shop_id）；该页面还没有加入应用时提示 */
class ShopLogoClickListener implements View.OnClickListener {
    final ShopInfoLayout owner;

    ShopLogoClickListener(ShopInfoLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The class name is resolved inside the owner's context package.
        Intent intent = new Intent().setClassName(owner.context, "selnotia.basic.ShopInfoActivity").putExtra("shop_id", owner.shopId);
        // resolveActivity returns null when no such activity exists in the app. In that case a
        // toast is shown instead of calling startActivity.
        if (owner.context.getPackageManager().resolveActivity(intent, 0) != null) {
            owner.context.startActivity(intent);
        } else {
            ToastUtils.showToast(owner.context, "商家主页暂未开放");
        }
    }
}
