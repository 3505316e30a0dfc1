/*
 * Backend stand-in for running and testing the app here (not the product's server): a school
 * as the store keeps it.
 */
package backend;

public class School {

    /** Numeric (the app reads school ids as long). */
    public String id;
    public String name;
    /** Code a teacher or parent gives at registration to join this school. */
    public String inviteCode;
    /** Open to registration (SchoolBean.open_reg "1"/"0", Configs.openReg). */
    public boolean openReg = true;
    /** Joining needs approval: the user stays pending (JoinSchoolResult.approve). */
    public boolean approveJoin;
    /** Splash image served at resource/<id>/mobile/loading/<w>_<h>, and its time (0: none). */
    public byte[] splash;
    public String splashType = "image/png";
    public long loadingLatestTime;

    @Override
    public String toString() {
        return "School{" + id + " " + name + "}";
    }
}
