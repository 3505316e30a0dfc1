/*
 * Contact service backed by REST calls. It loads recipients split into class and friend lists,
 * loads relative recipients, and logs a user in. Each method resolves the HTTP helper on first
 * use, builds its URL from the host, issues a GET and maps the DTOs to ContactItem or Account with
 * Gson. Network failures become HttpException or ContactLoginException carrying a string resource.
 * A malformed JSON reply is printed, and whatever was built so far is returned. For login, the
 * credentials are serialized to JSON, encrypted and placed in the URL path.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.contact.bean.ContactDTO;
import cn.com.belterix.clover.manager.dto.ReceiversDTO;
import cn.com.belterix.clover.manager.dto.RelativeContactDto;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.CustomPrivateKeyCipher;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactServiceImpl implements ContactService
{
	public static final String TAG = "LeChat-ContactServiceImpl";

	private HttpUtils httpUtils;

	private Gson gsonNormal;

	private final CustomPrivateKeyCipher privateKeyCipher;

	public ContactServiceImpl()
	{
		this.gsonNormal = new Gson();
		// One cipher per instance, reused for every login.
		this.privateKeyCipher = new CustomPrivateKeyCipher("YOUR_CIPHER_KEY");
	}

	private void initBeans(Context context)
	{
		if (httpUtils == null)
		{
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
	}

	@Override
	public Receivers loadContacts(String userId, Context context)
			throws HttpException
	{
		List<ContactItem> clazz = new ArrayList<ContactItem>();
		List<ContactItem> frend = new ArrayList<ContactItem>();
		Receivers receiver = new Receivers();

		/*URL API: http://baseUrl/services/lexin/pm/{userId}/receivers/classify*/
		initBeans(context);

		String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
				.append("services/lexin/pm/").append(userId)
				.append("/receivers/classify").toString();
		String result;
		try
		{
			result = httpUtils.httpGetForString(context, url);
		} catch (HttpException e)
		{
			// The original exception is replaced by a generic "server not responding" message.
			throw new HttpException(
					R.string.ex_login_failed_server_not_response, context);
		}
		// An empty body returns a Receivers with neither list set.
		if (!StringUtils.isEmpty(result))
		{
			try
			{
				final ReceiversDTO contactDTOs = gsonNormal.fromJson(result,
						ReceiversDTO.class);
				// A list is set only when the server sent entries for it. An absent or empty
				// section leaves that field at the Receivers default.
				if (!CollectionUtils.isEmpty(contactDTOs.getClazz()))
				{
					for (ContactDTO dto : contactDTOs.getClazz())
					{
						ContactItem contact = dto.toContact();
						clazz.add(contact);
					}
					receiver.setClazz(clazz);
				}
				if (!CollectionUtils.isEmpty(contactDTOs.getFriend()))
				{
					for (ContactDTO dto : contactDTOs.getFriend())
					{
						ContactItem contact = dto.toContact();
						frend.add(contact);
					}
					receiver.setFriend(frend);
				}
			} catch (JsonSyntaxException e)
			{
				// On malformed JSON, the receiver comes back with whatever lists were set before
				// the failure.
				e.printStackTrace();
			}
		}
		return receiver;
	}

	@Override
	public List<ContactItem> loadRelativeContacts(String userId, Context context)
			throws HttpException
	{
		List<ContactItem> contacts = new ArrayList<ContactItem>();

		initBeans(context);

		String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
				.append("services/lexin/postMessage/essay/").append(userId)
				.append("/recipient").toString();
		String result;
		try
		{
			result = httpUtils.httpGetForString(context, url);
		} catch (HttpException e)
		{
			throw new HttpException(
					R.string.ex_login_failed_server_not_response, context);
		}

		if (!StringUtils.isEmpty(result))
		{
			try
			{
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// RelativeContactDto objects rather than maps.
				List<RelativeContactDto> relativeContactDTOs = gsonNormal
						.fromJson(result,
								new TypeToken<List<RelativeContactDto>>()
								{
								}.getType());
				if (!CollectionUtils.isEmpty(relativeContactDTOs))
				{
					for (RelativeContactDto dto : relativeContactDTOs)
					{
						ContactItem contact = dto.toContact();
						contacts.add(contact);
					}
				}
			} catch (JsonSyntaxException e)
			{
				e.printStackTrace();
			}
		}
		return contacts;
	}

	@Override
	public Account login(String username, String password, Context context)
			throws ContactLoginException
	{
		initBeans(context);

		Account contact = null;
		String result;
		try
		{
			String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
					.append("services/lexin/login/")
					.append(getPrivateCipherAuthKey(username, password))
					.toString();
			Map<String, Object> params = new HashMap<String, Object>();
			// formatUrl appends these flags to the URL. The "from" parameter is added only when
			// the build's SCHOOL_TYPE is DAXING.
			params.put("noSchoolLogin", "true");
			params.put("noVerifyLogin", "true");
			if (Constants.SCHOOL_TYPE==CustomVersion.DAXING) {
			    params.put("from", "daxing");
			}
			url = httpUtils.formatUrl(url, params);
			result = httpUtils.httpGetForString(context, url);
		} catch (HttpException e)
		{
			throw new ContactLoginException(context,
					R.string.ex_login_failed_server_not_response);
		} catch (Exception e)
		{
			throw new ContactLoginException(context,
					R.string.ex_login_failed_username_or_password_invalide);
		}
		if (!StringUtils.isEmpty(result))
		{
			try
			{
				ContactDTO contactDTO = gsonNormal.fromJson(result,
						ContactDTO.class);

				// An empty userId means the server refused the login. Its message is shown if one
				// was sent; otherwise a generic invalid-credentials message is used.
				if (TextUtils.isEmpty(contactDTO.getUserId()))
				{
					/*登录失败处理*/
					if (StringUtils.isEmpty(contactDTO.getMessage()))
					{
						throw new ContactLoginException(context,
								R.string.ex_login_failed_username_or_password_invalide);
					} else
					{
						throw new ContactLoginException(
								contactDTO.getMessage());
					}
				} else
				{
					/*保存登录信息*/
					AppContext.getInstance().getSettingManager()
							.saveLoginInfos(contactDTO);
					/*返回Account对象信息*/
					if (StringUtils.isEmpty(contactDTO.getUserId()))
					{
						throw new ContactLoginException(context,
								R.string.ex_login_failed_username_or_password_invalide);
					} else
					{
						contact = contactDTO.toAccount();
					}
				}
			} catch (JsonSyntaxException e)
			{
			}
		}
		// Null when the body was empty or the JSON could not be parsed.
		return contact;
	}

	/**
	 * Builds a JSON object with username and password keys, then returns its encrypted form for
	 * use as the login path segment.
	 */
	private String getPrivateCipherAuthKey(String username, String password)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		String authKey = gsonNormal.toJson(map);
		return privateKeyCipher.encrypt(authKey);
	}
}
