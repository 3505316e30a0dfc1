package cn.com.belterix.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.ServicesDisk;
import backend.User;

import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskMsgResult;

import org.junit.Test;

/**
 * The online disk's rules, as its calls answer them: names in a folder are unique, a folder does
 * not go into itself, shares go to existing users, only what is in the bin is restored, and the
 * disk answers nobody without the platform token.
 */
public class OnlineDiskRulesTest extends ServicesTestBase {

    @Test
    public void theDiskRefusesWhatItCannotDo() throws Exception {
        User wang = user(null, "teacher", "wang", "王老师");
        signInAs("wang");
        useSchoolLexue();
        OnlineDiskApiImpl api = new OnlineDiskApiImpl();

        assertEquals("1", api.newFolder(ServicesDisk.ROOT, "资料").getStatus());
        OnlineDiskMsgResult again = api.newFolder(ServicesDisk.ROOT, "资料");
        assertEquals("0", again.getStatus());
        assertEquals("已有同名文件夹", again.getMsg());

        ServicesDisk.Node outer = ServicesDisk.nodesOf(wang.id, false).get(0);
        ServicesDisk.Node inner = ServicesDisk.addFolder(wang.id, false, outer.id, "子目录");
        OnlineDiskMsgResult intoItself = api.fileOperate("clip", "folder", outer.id, inner.id);
        assertEquals("不能将文件移至本身或其子目录下", intoItself.getMsg());
        assertEquals(ServicesDisk.ROOT, ServicesDisk.node(outer.id).parentId);

        ServicesDisk.Node file = ServicesDisk.addFile(wang.id, false, ServicesDisk.ROOT, "a.txt", "x".getBytes("UTF-8"));
        assertEquals("分享对象不存在", api.shareFile(file.id, null, "[\"999999\"]", null).getMsg());
        assertTrue(ServicesDisk.sharesOf(file.id).isEmpty());
        assertEquals("0", api.recoverRecyclerFile(file.id).getStatus());
        assertFalse(ServicesDisk.node(file.id).deleted);

        // Without the platform token the disk answers nothing of the user's.
        Constants.leXueToken = null;
        boolean refused;
        try {
            refused = new OnlineDiskApiImpl().getAllFileList(ServicesDisk.ROOT, 1, 15).getFiles() == null;
        } catch (Exception e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
