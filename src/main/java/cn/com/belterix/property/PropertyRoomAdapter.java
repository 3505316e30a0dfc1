/*
 * Binds CaptureEquip rows to the item layout of the room list. The list passed to the constructor
 * is kept by reference, so add grows the caller's list too before asking the ListView to redraw.
 * getView reuses recycled rows through a ViewHolder and shows a shared "no data" text in any field
 * whose value is empty.
 */
package cn.com.belterix.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;

import java.util.List;

/**
 * 数据适配器，用于房间信息
 */
public class PropertyRoomAdapter extends BaseAdapter {

    private List<CaptureEquip> list;
    private Context            context;
    /**
     * Fallback text for empty fields, looked up once from the application context when the adapter
     * is built.
     */
    private String nodata;

    public PropertyRoomAdapter(List<CaptureEquip> list, Context context) {
        this.list = list;
        this.context = context;
        nodata = AppContext.getInstance().getString(R.string.no_data);
    }

    /**
     * Appends to the shared list in place and then redraws; the list must be non-null, since
     * addAll is called on it directly.
     */
    public void add(List<CaptureEquip> captureEquipList) {
        list.addAll(captureEquipList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so it identifies a slot, not a particular item.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its child views are found
        // once and kept in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_property_room_layout, null);
            holder.sbmc = (TextView) view.findViewById(R.id.captureroom_item_sbmc);
            holder.ggxh = (TextView) view.findViewById(R.id.captureroom_item_ggxh);
            holder.pp = (TextView) view.findViewById(R.id.captureroom_item_pp);
            holder.dj = (TextView) view.findViewById(R.id.captureroom_item_dj);
            holder.bz = (TextView) view.findViewById(R.id.captureroom_item_bz);
            holder.teacher = (TextView) view.findViewById(R.id.captureroom_item_teacher);
            holder.department = (TextView) view.findViewById(R.id.captureroom_item_department);
            holder.lsh = (TextView) view.findViewById(R.id.captureroom_item_lsh);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CaptureEquip dto = list.get(i);
        // Each field goes through checkEmptyData, so null or empty text shows the nodata string
        // instead of a blank cell.
        String sbmcStr = checkEmptyData(dto.getSbmc(), nodata);
        holder.sbmc.setText(sbmcStr);
        String teacherStr = checkEmptyData(dto.getTeacher(), nodata);
        holder.teacher.setText(teacherStr);
        String lshStr = checkEmptyData(dto.getLsh(), nodata);
        holder.lsh.setText(lshStr);
        String ggxhStr = checkEmptyData(dto.getGgxh(), nodata);
        holder.ggxh.setText(ggxhStr);
        String ppStr = checkEmptyData(dto.getPp(), nodata);
        holder.pp.setText(ppStr);
        String djStr = checkEmptyData(dto.getDj(), nodata);
        holder.dj.setText(djStr);
        String departmentStr = checkEmptyData(dto.getDepartment(), nodata);
        holder.department.setText(departmentStr);
        String bzStr = checkEmptyData(dto.getBz(), nodata);
        holder.bz.setText(bzStr);
        return view;
    }

    /**
     * 检查内容是否为空
     * @param value 输入值
     * @param result 默认值
     */
    private String checkEmptyData(String value,String result) {
        // Returns result when StringUtils.isEmpty judges value empty; otherwise returns value
        // unchanged.
        return StringUtils.isEmpty(value) ? result : value;
    }

    private static class ViewHolder {
        private TextView sbmc;//设备名称
        private TextView ggxh;//规格型号
        private TextView pp;//品牌
        private TextView dj;//等级
        private TextView bz;//备注
        private TextView teacher;//添加人
        private TextView department;//责任部门
        private TextView lsh;//资产流水号
    }
}
