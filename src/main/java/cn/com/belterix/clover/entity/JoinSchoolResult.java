/*
 * Extends Result with an approval flag and a Configs object; approve starts false and configs
 * stays null until set.
 */
package cn.com.belterix.clover.entity;

public class JoinSchoolResult extends Result
{
    private boolean approve;
    private Configs configs;
    
    public boolean isApprove() {
        return approve;
    }
    public void setApprove(boolean approve) {
        this.approve = approve;
    }
    public Configs getConfigs() {
        return configs;
    }
    public void setConfigs(Configs configs) {
        this.configs = configs;
    }
    
}
