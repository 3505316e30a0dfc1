/*
 * Pairs a presenter that fills, loads and opens apps with a view that receives loaded lists, opens
 * H5 apps and is given its presenter.
 */
package cn.com.belterix.appstore;

import cn.com.belterix.appstore.bean.ClassApp;

import java.util.List;

public interface LoadContract {

    interface Presenter {
        void init(List<ClassApp> myApp,List<ClassApp> sysApp);
        void start();
        void getUUID(ClassApp item);
    }

    interface View<Presenter> {
        void loadComplete(List<ClassApp> dataList);
        void openH5App(ClassApp app);
        void setPresenter(Presenter presenter);
    }
}
