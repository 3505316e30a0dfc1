package cn.com.belterix.mail.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.ReceiverInfo;
import cn.com.belterix.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MailListAdapter extends ArrayListAdapter<MailInfo> {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat todayFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private SimpleDateFormat yesterdayFormat = new SimpleDateFormat("昨天HH:mm", Locale.CHINA);
	private SimpleDateFormat earlierFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
	private SimpleDateFormat previousYearsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private long firstDayOfYear;
	private ItemSelectListener itemSelectListener;
	private ItemMarkStarListener itemMarkStarListener;

    private String mailTypeFlag;
	private boolean isEdit;

	public MailListAdapter(Activity context, String mailTypeFlag) {
		super(context);
        this.mailTypeFlag = mailTypeFlag;
		firstDayOfYear = DateUtils.getCurrYearFirst().getTime();
	}

	@Override
	public void setList(List<MailInfo> list) {
		this.mList = init(list);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		MailInfo item = getItem(position);
		if (item.isTag()) {
			return TAG_ITEM;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		final MailInfo item = getItem(position);
		return !item.isTag();
	}

	private static final int TAG_ITEM = 1;

	private List<MailInfo> init(List<MailInfo> list) {

		List<MailInfo> newList = null;
		int index = 0;
		int ts = 0;
		for (final MailInfo info : list) {
			long time;
			try {
				Date date = sdf.parse(info.getSendDate());
				time = date.getTime();
			} catch (ParseException e) {
				return list;
			}

			if (index == 0) {
				MailInfo tag = new MailInfo();
				tag.setTag(true);
                ts = DateUtils.getTimeSort(time);
				tag.setMessage(transformTimeSort(ts));
				newList = new ArrayList<MailInfo>(list.size() + 3 - ts);
				newList.add(tag);
			} else {
				if (ts < 2) {
					int newTs = DateUtils.getTimeSort(time);
					if (newTs > ts) {
						ts = newTs;
						MailInfo tag = new MailInfo();
						tag.setTag(true);
						tag.setMessage(transformTimeSort(ts));
						newList.add(tag);
					}
				}
			}

			index++;

			String title = info.getConvertedDate();
			if (title == null) {
				info.setConvertedDate(getDateString(time, ts));
			}
			newList.add(info);
		}

		return newList;
	}

	private String transformTimeSort(int ts) {

		String header;
		switch (ts) {
		case 0:
			header = mContext.getString(R.string.classfile_today);
			break;
		case 1:
			header = mContext.getString(R.string.yesterday);
			break;
		default:
			header = mContext.getString(R.string.classfile_earlier);
			break;
		}
		return header;
	}

	private String getDateString(long time, int ts) {
		switch (ts) {
		case 0:
			return todayFormat.format(new Date(time));
		case 1:
			return yesterdayFormat.format(new Date(time));
		default:
			if (firstDayOfYear > time) {
				return previousYearsFormat.format(new Date(time));
			} else {
				return earlierFormat.format(new Date(time));
			}
		}
	}

    /**
     * 渲染主题
     * @param folder 文件夹
     * @param subject 主题
     */
    private String wrapSubject(String folder, String subject) {
        if ("all".equals(mailTypeFlag)) {
            if (TextUtils.isEmpty(folder)) {
                subject = "";
            } else if (folder.trim().equals("inbox")) {
                subject = "[" + mContext.getString(R.string.mail_inbox) + "]" + subject;
            } else if (folder.trim().equals("sendbox")) {
                subject = "[" + mContext.getString(R.string.mail_sendbox) + "]" + subject;
            } else if (folder.trim().equals("groupbox")) {
                subject = "[" + mContext.getString(R.string.mail_groupbox) + "]" + subject;
            } else if (folder.trim().equals("star")) {
                subject = "[" + mContext.getString(R.string.mail_star) + "]" + subject;
            } else if (folder.trim().equals("draftbox")) {
                subject = "[" + mContext.getString(R.string.mail_draftbox) + "]" + subject;
            } else if (folder.trim().equals("garbage")) {
                subject = "[" + mContext.getString(R.string.mail_garbagebox) + "]" + subject;
            }
        }
        return subject;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MailInfo item = mList.get(position);
		ViewHolder holder;
		if (getItemViewType(position) == TAG_ITEM) {

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_category_exam_header, null);
			}

			TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
			tvHeader.setText(item.getMessage());
			convertView.setBackgroundColor(Color.parseColor("#f6f6f6"));
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_mail_list, null);
				// 勾选状态
				holder.ivMailSelect = (ImageView) convertView.findViewById(R.id.iv_mail_selected);
				// 阅读状态
				holder.ivMailRead = (ImageView) convertView.findViewById(R.id.iv_mail_read);
				// 星标状态
				holder.ivMailStar = (ImageView) convertView.findViewById(R.id.iv_mail_star);
				// 发送人/收件人
				holder.tvMailTitle = (TextView) convertView.findViewById(R.id.tv_mail_title);
				// 发送时间
				holder.tvMailTime = (TextView) convertView.findViewById(R.id.tv_mail_time);
				// 邮件主题,附加紧急状态
				holder.tvMailSubject = (TextView) convertView.findViewById(R.id.tv_mail_subject);
				// 附件状态
				holder.ll_mail_attach = (LinearLayout) convertView.findViewById(R.id.ll_mail_attach);
				// 阅读状态
				holder.ll_mail_read = (LinearLayout) convertView.findViewById(R.id.ll_mail_read);

				holder.ll_zhanwei = convertView.findViewById(R.id.ll_zhanwei);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 填充数据
			if(item != null){
                String title = mContext.getString(R.string.mail_no_title);
                if (!"sendbox".equals(mailTypeFlag) && !"draftbox".equals(mailTypeFlag)) {
                    if (!TextUtils.isEmpty(item.getSenderName())) {
                        title = item.getSenderName();
                    }else if(!TextUtils.isEmpty(item.getSender())){
                        title = item.getSender();
                    }
                } else {
                    if (item.getReceiverList() != null
                            && item.getReceiverList().size() > 0) {
                        title = item.getReceiverList().get(0).getName();
                        if(TextUtils.isEmpty(title)){
                            title = item.getReceiverList().get(0).getReceiverName();
                        }
                    }
                }
                holder.tvMailTitle.setText(title);

                String subject = wrapSubject(item.getFolder(), item.getSubject());
                if(TextUtils.isEmpty(subject)){
                    subject = mContext.getString(R.string.mail_no_subject);
                }
                if (item.getUrgent() == 1) {
                    subject = "<font color=red>!</font>" + subject;
                }
                holder.tvMailSubject.setText(Html.fromHtml(subject));

                try {
                    holder.tvMailTime.setText(item.getConvertedDate());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (item.getAttachmentCount() > 0) {
                    holder.ll_mail_attach.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_mail_attach.setVisibility(View.INVISIBLE);
                }

                if ("all".equals(mailTypeFlag)) {
                    holder.ivMailStar.setVisibility(View.GONE);
                } else {
                    holder.ivMailStar.setSelected(1 == item.getStar());
                    holder.ivMailStar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
						boolean val = 1 == item.getStar();
                            if (itemMarkStarListener != null) {
                                itemMarkStarListener.markStar(val, item);
                            }
                        }
                    });
                }


                if ("star".equals(mailTypeFlag) && "draftbox".equals(item.getFolder())) {
                    holder.ivMailRead.setVisibility(View.INVISIBLE);
                    holder.ll_mail_read.setVisibility(View.GONE);
                    holder.ll_zhanwei.setVisibility(View.VISIBLE);
                } else {
                    if ("sendbox".equals(mailTypeFlag) || "draftbox".equals(mailTypeFlag)) {
                        holder.ivMailRead.setVisibility(View.INVISIBLE);
                        holder.ll_mail_read.setVisibility(View.GONE);
                        holder.ll_zhanwei.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivMailRead.setVisibility(item.getReaded() == 0 ? View.VISIBLE : View.INVISIBLE);
                        holder.ll_mail_read.setVisibility(item.getReaded() == 0 ? View.VISIBLE : View.GONE);
                        holder.ll_zhanwei.setVisibility(item.getReaded() == 0 ? View.GONE : View.VISIBLE);
                    }
                }

                if (isEdit) {
                    holder.ivMailSelect.setVisibility(View.VISIBLE);
                    holder.ivMailSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.setChecked(!item.isChecked());
                            view.setSelected(item.isChecked());
                            if (itemSelectListener != null) {
                                itemSelectListener.onSelect(item.isChecked(), item);
                            }
                        }
                    });
                } else {
                    holder.ivMailSelect.setVisibility(View.GONE);
                }
                holder.ivMailSelect.setSelected(item.isChecked());
            }
		}
		return convertView;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	class ViewHolder {
		/** 阅读状态 */
		ImageView ivMailRead;
		/** 操作有效的时候，阅读状态隐藏，改为选择状态 */
		ImageView ivMailSelect;
		/** 星标邮件状态 */
		ImageView ivMailStar;
		/** 发送人/收件人 */
		TextView tvMailTitle;
		LinearLayout ll_mail_read;
		LinearLayout ll_mail_attach;
		TextView tvMailTime;
		/** 邮件主题 */
		TextView tvMailSubject;
		View ll_zhanwei;
	}

	public void setItemSelectListener(ItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	public void setItemMarkStarListener(ItemMarkStarListener itemMarkStarListener) {
		this.itemMarkStarListener = itemMarkStarListener;
	}

	public interface ItemSelectListener{
		void onSelect(boolean selected, MailInfo mailInfo);
	}

    public interface ItemMarkStarListener{
        void markStar(boolean selected, MailInfo mailInfo);
    }
}
