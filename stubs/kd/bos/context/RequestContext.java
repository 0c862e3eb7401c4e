// Stand-in for the host platform's request context: the signed-in user and organisation of this run.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = Long.getLong("kd.userid", 1L);

    private long orgId = Long.getLong("kd.orgid", 0L);

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** The signed-in user's organisation: -Dkd.orgid, none by default. */
    public long getOrgId() {
        return orgId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }
}
