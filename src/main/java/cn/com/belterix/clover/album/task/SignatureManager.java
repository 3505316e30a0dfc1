/*
 * A singleton observable that sends an updated SignatureModel to its observers through
 * freshSignature.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.common.MsgObservable;

@Deprecated
public class SignatureManager extends MsgObservable {

	private static SignatureManager instance = new SignatureManager();

	
	/**
	 * Both accessors return the same instance. This one is typed as MsgObservable, while
	 * getInstance_2 exposes freshSignature.
	 */
	public static MsgObservable getInstance() {
		return getInstance_2();
	}

	public static SignatureManager getInstance_2() {
		return instance;
	}

	private SignatureManager() {

	}

	public void freshSignature(SignatureModel model) {
		setChanged();
		notifyObservers(model);
	}

}
