/*
 * Maps numeric page ids from parsed text links to activities and opens them on click. Three
 * parallel static arrays fill, in a static block, an id-to-class map and a name-to-id map by
 * index, each loop stopping at the shorter array of its pair. A click turns the link's pageId
 * string into an Intent, shows a toast when there is no class, adds extras for a few named pages
 * and starts the activity. createPage lets one instance build new pages for text spans.
 */
package selnotia.imageparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

import java.util.HashMap;

public class CSInnerPage extends BaseInnerPage{
  
  //该类的内部页面名称映射是静态的，可以只加载一次，节约资源（而不是每次调用create都去加载一次）
  protected static String pageName = "页面";
  /**
   * Ids whose class slot is null are stored with a null value, which intentForPage treats the same
   * as an absent id.
   */
  protected static HashMap<Integer, Class<?>> idToClassMap = new HashMap<Integer, Class<?>>();
  protected static HashMap<String, Integer> nameToIdMap = new HashMap<String, Integer>();
  
  /**
   * Parallel to pageIds by index; a null slot means that id opens nothing. It has 28 entries
   * against 30 ids, so ids 195 and 200 never get a class.
   */
  protected static final Class<?>[] pageClasses = {
    selnotia.imgtop.HuashuoSettingActivity.class, null, com.eltevio.dgc.MainActivity.class, null, com.eltevio.dgc.activity.life.LifeActivity.class,
    null, com.eltevio.dgc.PublicSectionActivity.class, com.eltevio.dgc.PublicSectionActivity.class, com.eltevio.dgc.activity.RecommendActivity.class, null,
    null, null, null, com.eltevio.dgc.activity.FriendListActivity.class, null,
    null, null, com.eltevio.dgc.activity.RecommendActivity.class, com.eltevio.dgc.activity.MoreInfoWebViewActivity.class,
    null, null, null, null, com.eltevio.dgc.activity.RecommendActivity.class, com.eltevio.dgc.PublicSectionActivity.class, null, null, com.eltevio.dgc.MainActivity.class,
  };
  
  protected static final int pageIds[] = {
    101, 103, 107, 108, 109,
    110, 111, 112, 113, 114,
    115, 117, 119, 120, 125,
    130, 135, 137, 145, 149,
    153, 155, 160, 165, 169,
    180, 185, 190, 195, 200,
  };
  
  /**
   * 29 names, parallel to pageIds. "推荐频道" sits at index 8 and index 23; the later put wins, so
   * idForName gives 165 (RecommendActivity) and not 113.
   */
  protected static final String pageNames[] = {
    "个人中心",
    "频道",
    "首页",
    "常用功能",
    "生活频道",
    "关注频道",
    "创建话说频道", 
    "热门频道",
    "推荐频道",
    "我话我说",
    "我的参与",
    "他的话说",
    "他的参与",
    "附近的人",
    "浏览历史",
    "话说动态",
    "系统消息",
    "推荐关注",
    "关于话说",
    "添加云通讯录",
    "创建云通讯录",
    "频道动态",
    "关注话说频道",
    "推荐频道",
    "附近的频道",
    "附近的社群",
    "最新互动",
    "热门话题",
    "附近的动态",
  };
  static { initMaps(); }
  
  public static void initMaps(){
    // Bounding each loop by both lengths skips surplus ids instead of throwing on an index past an
    // array's end.
    for(int i=0; i<pageIds.length && i<pageClasses.length; ++i)
      idToClassMap.put(pageIds[i], pageClasses[i]);
    
    for(int i=0; i<pageIds.length && i<pageNames.length; ++i)
      nameToIdMap.put(pageNames[i], pageIds[i]);    
  }
  
  public static Intent intentForPage(Context context, String pageIdStr){
    // Strings that StringUtils.isNumeric rejects return null, so parseInt only sees strings that
    // passed that check.
    if(!StringUtils.isNumeric(pageIdStr))
      return null;
    
    int pageId = Integer.parseInt(pageIdStr);
    Class<?> clazz = idToClassMap.get(pageId);
    return clazz == null? null : new Intent(context, clazz);
  }
  
  public CSInnerPage(){}

  public CSInnerPage(TextView textView, PortalInfo portalInfo, int start, int end){
    super(textView, portalInfo, start, end);
  }
  
  @Override
  public BaseInnerPage createPage(TextView textView, PortalInfo portalInfo, int start, int end){
    return new CSInnerPage(textView, portalInfo, start, end);
  }
  
  @Override
  public String getPageName(){
    return pageName;
  }
  
  public static int idForName(String name){
    Integer id = nameToIdMap.get(name);
    // An unknown name gives -1, which is in no pageIds entry, so the id comparisons in onClick
    // fail for it.
    return id == null? -1 : id; 
  }
  
  @Override
  public void onClick(View v){
    Logger.debug("CSInnerPage-TAG", "into onClick!");
    // Starting an activity here needs an Activity context, so clicks from views with any other
    // context do nothing.
    if(portalInfo == null || textView == null || !(textView.getContext() instanceof Activity))
      return;
    
    Activity activity = (Activity)textView.getContext();
    Intent intent = intentForPage(activity, portalInfo.pageId);
    
    if(intent == null){
      Toast.makeText(textView.getContext(), textView.getContext().getString(R.string.cs_unexist), Toast.LENGTH_SHORT).show();
      return;
    }
    
    intent.putExtra("user_start", true);
    //如果要显示他人的话说等 
      if(portalInfo.pageId.equals(""+idForName("他的话说")) || portalInfo.pageId.equals(""+idForName("他的参与")) ){
        // param is split on dots; with three or more parts the second is the name and the third
        // the uid, e.g. "a.Tom.42" gives name Tom and uid 42.
        String parts[] = portalInfo.param.split("\\.");
        Logger.debug("CSInnerPage-TAG", "strs:"+parts);
        if(parts != null && parts.length >= 3){
          intent.putExtra("uid", parts[2]);
          intent.putExtra("name", parts[1]);
        }
      }
    
      if(portalInfo.pageId.equals(""+idForName("推荐频道"))){
        // loc is passed as the string "false", not as a boolean extra.
        intent.putExtra("loc", "false");
      }
    activity.startActivity(intent);
  }
}
