package cn.com.belterix.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.CategoryExamDTO;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.util.DateUtils;

import java.util.List;

/**
 * 考试列表: the exams of ExamView grouped by course. Each CategoryExamDTO gives a section header
 * (its course name) followed by one row per exam. getItem returns the ExamDTO of an exam row and
 * null for a header. Students and parents see each exam's state (not answered, answering,
 * answered); teachers see how many students have answered, with a statistics button whose tag is
 * the row's position and whose clicks go to the screen (ExamView) when it listens for clicks.
 */
public class CategoryExamAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EXAM = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CategoryExamDTO> datas;
    private ContactItem host;

    public CategoryExamAdapter(Context context, List<CategoryExamDTO> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.datas = datas;
        this.host = AppContext.getInstance().getHost();
    }

    /** The header (a CategoryExamDTO) or the ExamDTO at a flat position. */
    private Object rowAt(int position) {
        int index = position;
        for (CategoryExamDTO category : datas) {
            if (index == 0) {
                return category;
            }
            index--;
            List<ExamDTO> exams = category.getExams();
            int size = exams == null ? 0 : exams.size();
            if (index < size) {
                return exams.get(index);
            }
            index -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (datas != null) {
            for (CategoryExamDTO category : datas) {
                count += 1 + (category.getExams() == null ? 0 : category.getExams().size());
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object row = rowAt(position);
        return row instanceof ExamDTO ? row : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rowAt(position) instanceof ExamDTO ? TYPE_EXAM : TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_EXAM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rowAt(position);
        if (!(row instanceof ExamDTO)) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_category_exam_header, parent, false);
            }
            TextView header = (TextView) convertView.findViewById(R.id.header);
            header.setText(((CategoryExamDTO) row).getCourseName());
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.category_exam_layout, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.tvDateline = (TextView) convertView.findViewById(R.id.tv_dateline);
            holder.tvComplete = (TextView) convertView.findViewById(R.id.tv_complete);
            holder.btnStatistics = (Button) convertView.findViewById(R.id.btn_statistics);
            holder.tvPublisher = (TextView) convertView.findViewById(R.id.tv_publisher);
            holder.imageStatistics = (ImageView) convertView.findViewById(R.id.statistics_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamDTO exam = (ExamDTO) row;
        holder.content.setText(exam.getExamName());
        String dateline = DateUtils.getDateToStr(exam.getDateline() * 1000L);
        if (host.isTeacher()) {
            holder.tvPublisher.setVisibility(View.GONE);
            holder.tvComplete.setVisibility(View.GONE);
            holder.tvDateline.setText(String.format(mContext.getString(R.string.tv_item_dateline), dateline));
            holder.btnStatistics.setVisibility(View.VISIBLE);
            if (exam.getComplete() == 0 && exam.getStdCount() == 0) {
                holder.btnStatistics.setText(R.string.btn_statistic_temp);
                holder.imageStatistics.setVisibility(View.GONE);
            } else {
                holder.btnStatistics.setText(String.format(mContext.getString(R.string.view_exam_class_readcount),
                        exam.getComplete(), exam.getStdCount()));
                holder.imageStatistics.setVisibility(View.VISIBLE);
            }
            holder.btnStatistics.setTag(position);
            holder.imageStatistics.setTag(position);
            if (mContext instanceof View.OnClickListener) {
                holder.btnStatistics.setOnClickListener((View.OnClickListener) mContext);
                holder.imageStatistics.setOnClickListener((View.OnClickListener) mContext);
            }
        } else {
            holder.btnStatistics.setVisibility(View.GONE);
            holder.imageStatistics.setVisibility(View.GONE);
            holder.tvDateline.setText(dateline);
            holder.tvPublisher.setVisibility(View.VISIBLE);
            holder.tvPublisher.setText(exam.getName());
            holder.tvComplete.setVisibility(View.VISIBLE);
            int text;
            int color;
            switch (exam.getStatus()) {
                case 1:
                    text = R.string.exam_status_answering;
                    color = R.color.orange_normal;
                    break;
                case 2:
                    text = R.string.exam_status_answered;
                    color = R.color.green;
                    break;
                default:
                    text = R.string.exam_status_not_answer;
                    color = R.color.red;
                    break;
            }
            holder.tvComplete.setText(text);
            holder.tvComplete.setTextColor(mContext.getResources().getColor(color));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView content;
        TextView tvDateline;
        TextView tvComplete;
        Button btnStatistics;
        TextView tvPublisher;
        ImageView imageStatistics;
    }
}
