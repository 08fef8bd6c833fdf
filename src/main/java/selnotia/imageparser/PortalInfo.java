package selnotia.imageparser;

/**
 * 传送门：指向话说内一个页面或内容的链接
 */
public class PortalInfo {

    /** 链接地址 */
    public String url;
    /** 来源，"id:名称" */
    public String source;
    /** 页面编号 */
    public String pageId;
    /** 页面参数 */
    public String param;
}
