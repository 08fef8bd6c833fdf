/*
 * Clickable span for one portal marker in a TextView. PortalParser keeps an instance made with the
 * no-argument constructor as a prototype and calls createPage on it to get a span bound to a view,
 * a parsed portal and a text range. Because a subclass overrides createPage, the prototype's type
 * decides the span's type. On click, pageId selects what opens: a post preview dialog, a circle
 * popup, a shop dialog or the unknown-portal popup.
 */
package selnotia.imageparser;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.widget.CircleInfoPopWin;
import selnotia.widget.MyAlertDialog;
import selnotia.widget.PostPreViewLayout;
import selnotia.widget.ShopInfoLayout;
import selnotia.widget.UnknownGatePopWin;

/**
 * 文字里一个传送门的点击区。这里打开它指向的内容（pageId 为 post 帖子、circle 云通讯录、shop 商家），
 * 认不出的是未知的传送门；指向应用页面的由子类 CSInnerPage 打开。
 */
public class BaseInnerPage extends ClickableSpan {

    /**
     * Null on prototype instances. onClick dereferences textView and portalInfo, so only spans
     * built with the four-argument constructor are fit to attach to text.
     */
    protected TextView textView;
    protected PortalInfo portalInfo;
    /**
     * The range the span covers after the marker is replaced by its label; PortalParser sets end
     * once the label length is known.
     */
    protected int start, end;

    public BaseInnerPage() {
    }

    public BaseInnerPage(TextView textView, PortalInfo portalInfo, int start, int end) {
        this.textView = textView;
        this.portalInfo = portalInfo;
        this.start = start;
        this.end = end;
    }

    /** 同类的点击区，指向 portalInfo，位于文字的 start..end */
    public BaseInnerPage createPage(TextView textView, PortalInfo portalInfo, int start, int end) {
        return new BaseInnerPage(textView, portalInfo, start, end);
    }

    /** 传送门显示的类别名 */
    public String getPageName() {
        String kind = portalInfo == null ? null : portalInfo.pageId;
        // For example, pageId "circle" gives "云通讯录"; any other value, or no portalInfo, gives
        // "传送门".
        return "post".equals(kind) ? "帖子" : "circle".equals(kind) ? "云通讯录" : "shop".equals(kind) ? "商家" : "传送门";
    }

    @Override
    public void onClick(View v) {
        final Context context = textView.getContext();
        // The last dot-separated part of the portal parameter, used as the post, circle or shop
        // id.
        final String id = portalInfo.url;
        if ("post".equals(portalInfo.pageId)) {
            PostPreViewLayout preview = new PostPreViewLayout(context, null);
            preview.setPostInfo(id);
            MyAlertDialog.create(context).setTitle(getPageName()).setCustomView(preview)
                    .setButtonWithText("查看帖子", 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, LbbsPostViewActivity.class).putExtra("post_id", id));
                        }
                    }).setButtonWithText("关闭", 4, null).show();
        } else if ("circle".equals(portalInfo.pageId)) {
            new CircleInfoPopWin(context, id).showPopWin(textView);
        } else if ("shop".equals(portalInfo.pageId)) {
            ShopInfoLayout shop = new ShopInfoLayout(context);
            shop.setShopId(id);
            MyAlertDialog.create(context).setTitle(getPageName()).setCustomView(shop).setButtonWithText("关闭", 4, null).show();
        } else {
            new UnknownGatePopWin(context, portalInfo).showDialog();
        }
    }
}
