/*
 * Builds a post portal by formatting a marker and parsing it back.
 */
package selnotia.imageparser;

/** 帖子的传送门 */
public class PortalInfoFactory {

    public static PortalInfo create(String postId, String subject) {
        PortalInfo info = new PortalInfo();
        // The subject's . : [ ] become spaces so they cannot break the marker; a null subject
        // gives an empty title.
        PortalParser.parse("[cs:post:" + (subject == null ? "" : subject.replaceAll("[.:\\[\\]]", " ")) + "." + postId + "]", info);
        return info;
    }
}
