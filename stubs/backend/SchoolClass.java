/*
 * Backend stand-in for running and testing the app here (not the product's server): a class of
 * a school as the store keeps it. Members are the users whose classIds hold its id.
 */
package backend;

public class SchoolClass {

    public String id;
    public String schoolId;
    public String name;
    public String headTeacherId;

    @Override
    public String toString() {
        return "SchoolClass{" + id + " " + name + "}";
    }
}
