/*
 * Applies the server's answer to a praise toggle. Whether the request was a praise or an unpraise
 * is read from the local praised flag, not from the response. When not yet praised, it marks the
 * post praised, raises the count and shows the current user's avatar in the next free praiser
 * slot. Otherwise it undoes each of these. canPraise is restored so PraiseClickListener can send
 * the next request.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import selnotia.imgtop.R;

import org.json.JSONException;
import org.json.JSONObject;

class PraiseResponseCallback extends CacheAwareCallback<String> {
    final LbbsPostViewActivity activity;

    PraiseResponseCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // An HTTP failure only re-enables praising; no local praise state changes.
        Toast.makeText(activity, "赞失败，原因：" + msg, Toast.LENGTH_SHORT).show();
        activity.canPraise = true;
        //提交失败
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        super.onSuccess(responseInfo);

        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            // Reset right after parsing and before ret is checked, so a false ret also re-enables
            // the button without changing anything else.
            activity.canPraise = true;
            if (jsonObject != null && jsonObject.getBoolean("ret")) {
                String msg = jsonObject.getString("msg");
                // Example: praised false with supportNum "4" becomes praised true and "5". A later
                // successful call while praised is true takes the else branch and returns the
                // count to "4".
                if (!activity.postInfo.praised) {
                    activity.postInfo.praised = true;
                    activity.zanIcon
                            .setBackgroundResource(R.drawable.praise_btn_off);
                    // Records the new state under this post's id in praisedMap.
                    activity.praisedMap.put(activity.postInfo.postId, true);
                    Toast.makeText(activity, "已赞", Toast.LENGTH_SHORT).show();
                    try {
                        // supportNum is held as a string. A non-numeric value throws, is caught
                        // below, and leaves both the label and the count unchanged, but the avatar
                        // update still runs.
                        int sn = Integer.parseInt(activity.postInfo.supportNum);
                        //设置赞的个数加1
                        activity.supportNumView.setText("共" + (sn + 1) + "人赞过该帖");
                        activity.postInfo.supportNum = "" + (sn + 1);
                    } catch (Exception e) {
                    }

                    String newAvatar = AppPrefs.getInstance().getUserImgId();
                    // The slot follows the number of praisers already shown in imageUrls. None, or
                    // a null list, uses slot 0; one uses slot 1; two use slot 2; three or more
                    // leave all slots untouched.
                    if (activity.imageUrls != null && activity.imageUrls.size() > 0) {
                        String newAvatarUrl = ImageUrls.getUrl(activity, R.string.comm_cut_img_url, newAvatar);

                        if (activity.imageUrls.size() <= 2) {
                            if (activity.imageUrls.size() == 2) {
                                // An avatar id that is null or "0" gets the default head drawable
                                // instead of a loaded image.
                                if (newAvatar == null || newAvatar.equals("0")) {
                                    activity.topPraiserViews[2].setImageDrawable(activity.getResources().getDrawable(
                                            R.drawable.default_head));
                                } else {
                                    activity.imageLoader.display(activity.topPraiserViews[2], newAvatarUrl);
                                }
                            } else {
                                if (newAvatar == null || newAvatar.equals("0")) {
                                    activity.topPraiserViews[1].setImageDrawable(activity.getResources().getDrawable(
                                            R.drawable.default_head));
                                } else {
                                    activity.imageLoader.display(activity.topPraiserViews[1], newAvatarUrl);
                                }
                            }
                        }

                    } else {
                        if (newAvatar == null || newAvatar.equals("0")) {
                            activity.topPraiserViews[0].setImageDrawable(activity.getResources().getDrawable(
                                    R.drawable.default_head));
                        } else {
                            // Built only in this branch, since the URL is needed only after the
                            // null check passes.
                            String newAvatarUrl = ImageUrls.getUrl(activity, R.string.comm_cut_img_url, newAvatar);
                            activity.imageLoader.display(activity.topPraiserViews[0], newAvatarUrl);
                        }
                    }
                } else {
                    activity.postInfo.praised = false;
                    activity.praisedMap.put(activity.postInfo.postId, false);
                    activity.zanIcon
                            .setBackgroundResource(R.drawable.praise_btn_no);
                    Toast.makeText(activity, "取消赞", Toast.LENGTH_SHORT).show();

                    try {
                        int sn = Integer.parseInt(activity.postInfo.supportNum);
                        // A count already at zero is shown as is and not stored, so it never drops
                        // below zero.
                        if (sn > 0) {
                            //设置赞的个数减1
                            activity.supportNumView.setText("共" + (sn - 1) + "人赞过该帖");
                            activity.postInfo.supportNum = "" + (sn - 1);
                        } else {
                            activity.supportNumView.setText("共" + sn + "人赞过该帖");
                        }
                    } catch (Exception e) {
                    }

                    // Uses the same slot rule as above to clear the slot the user's avatar would
                    // occupy. With three or more praisers, nothing is cleared.
                    if (activity.imageUrls != null && activity.imageUrls.size() > 0) {
                        if (activity.imageUrls.size() <= 2) {
                            if (activity.imageUrls.size() == 2) {
                                activity.topPraiserViews[2].setImageDrawable(
                                        null);
                            } else {
                                activity.topPraiserViews[1].setImageDrawable(null);
                            }
                        }

                    } else {
                        activity.topPraiserViews[0].setImageDrawable(
                                null);
                    }

                }
            }
        } catch (JSONException e) {
            // Needed when the body is not JSON, because the constructor throws before the earlier
            // reset runs. A missing ret or msg key also lands here.
            activity.canPraise = true;
            e.printStackTrace();
        }
    }
}
