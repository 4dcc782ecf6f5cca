/*
 * Screen that shows one of three lists, chosen by the intent's "type" extra. "D" loads departments
 * through DepartmentDao. "U" loads users through UsersDao. "N" loads users through NewUsersDao and
 * reverses their order. A single adapter checks type on every call to decide which list to read. A
 * long press opens a dialog whose first item deletes the row from its DAO and from memory, and a
 * tap opens ChatActivity for the chosen user unless the list holds departments.
 */
package com.garvazo.qtim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvazo.qtim.bean.Department;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.db.DepartmentDao;
import com.garvazo.qtim.db.NewUsersDao;
import com.garvazo.qtim.db.UsersDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的常用
 */
public class UsuallyContastsActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener{

    TextView usualtitlename;//标题
    TextView exit;//退出
    Button button;//添加按钮
    ListView listview;//显示常用列表
    /**
     * Set once in onCreate. Every adapter method and click handler branches on it, and any value
     * other than "D", "U" or "N" leaves both lists null.
     */
    String type=null;//判断进入该界面
    UsuallyContastsAdapter adapter;
    /**
     * Only one of these two lists is filled, depending on type. "U" and "N" share users.
     */
    List<Department> departments;//部门列表
    List<User> users;//联系人列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usually_contacts);
        usualtitlename= (TextView) findViewById(R.id.tv_usualtitlename);
        button= (Button) findViewById(R.id.bt_add_button);
        exit= (TextView) findViewById(R.id.tv_usuall_exit);
        exit.setOnClickListener(this);
        //判断进入此界面的意图
        type = getIntent().getStringExtra("type");//获取启动接受意图
        if(type.equals("D")){
            usualtitlename.setText("常用部门");
            //连接数据库，获取数据
            DepartmentDao dao = new DepartmentDao(getApplicationContext());
            departments = dao.queryAll();
            button.setText("添加常用部门");
            // The button gets its text, but every branch hides it.
            button.setVisibility(View.GONE);
        }else if(type.equals("U")){
            usualtitlename.setText("常用联系人");
            UsersDao dao = new UsersDao(getApplicationContext());
            users = dao.queryAll();
            button.setText("添加常用联系人");
            button.setVisibility(View.GONE);
        }else if(type.equals("N")){
            NewUsersDao dao = new NewUsersDao(getApplicationContext());
            users = dao.queryAll();
            //实现联系人倒叙显示
            List<User> u = new ArrayList<User>();
            // Copies users back to front into u. For example, [a, b, c] with size 3 gives i=0
            // reading index 2 (c), then b, then a. Copying first matters because users is cleared
            // before refilling; the same list object then holds [c, b, a].
            for(int i =0;i<users.size();i++){
                u.add(users.get(users.size()-1-i));
            }
            users.clear();
            users.addAll(u);
            usualtitlename.setText("最近联系人");
            button.setVisibility(View.GONE);
        }
        // The adapter is attached only after the list for this type has been loaded, because
        // getCount reads that list's size straight away.
        listview= (ListView) findViewById(R.id.lv_usuallycontacts);
        adapter = new UsuallyContastsAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);

    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        String items[] = {"从列表移除","关注联系人","发送邮件"};
        // Index 0 deletes the row and index 1 only shows a toast; index 2 matches no branch.
        // position is declared final so this inner listener can capture it.
        new AlertDialog.Builder(this).setTitle("列表对话框").setCancelable(false).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0) {
                    Toast.makeText(UsuallyContastsActivity.this.getApplicationContext(), "点击删除", Toast.LENGTH_SHORT).show();
                    //判断获取意图所传递的类型
                    if(type.equals("D")){
                        DepartmentDao dao=new DepartmentDao(getApplicationContext());
                        // The id is read before remove(position), because removing shifts the
                        // later rows down. notifyDataSetChanged then redraws from the shortened
                        // list.
                        dao.delete(departments.get(position).getDepartmentId());
                        departments.remove(position);
                        adapter.notifyDataSetChanged();
                        //部门
                    }else if(type.equals("U")){
                        UsersDao dao = new UsersDao(getApplicationContext());
                        dao.delete(users.get(position).getId());
                        //联系人
                        users.remove(position);
                        adapter.notifyDataSetChanged();
                    }else if(type.equals("N")){
                        NewUsersDao dao = new NewUsersDao(getApplicationContext());
                        dao.delete(users.get(position).getId());
                        //联系人
                        users.remove(position);
                        adapter.notifyDataSetChanged();
                    }

                }else if(which==1){
                    //点击关注联系人
                    Toast.makeText(UsuallyContastsActivity.this.getApplicationContext(), "点击了删除", Toast.LENGTH_SHORT).show();
                }

            }
        }).show();
        // Consumed, so that the tap does not open the chat as well.
        return true;
    }
    //点击条目
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A department has no chat to open.
        if (type.equals("D")) {
            return;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        // This putExtra call compiles only because User is Serializable or Parcelable. The user
        // comes from the same list and position the adapter displays.
        intent.putExtra("fromuser", users.get(position));
        startActivity(intent);
    }
    /**
     * getCount and getItem pick the list from type, giving 0 and null for an unknown type.
     * getItemId returns the position itself.
     */
    public class UsuallyContastsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if (type.equals("D")) {
                return departments.size();
            } else if (type.equals("U")) {
                return users.size();
            } else if (type.equals("N")){
                return users.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (type.equals("D")) {
                return departments.get(position);
            } else if (type.equals("U")) {
                return users.get(position);
            } else if (type.equals("N")){
                return users.get(position);
            }else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills its single text view with the department name
            // or user name at that position.
            View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.usuallycontact_item,null);
            TextView tv_usuallyname = (TextView)view.findViewById(R.id.tv_usuallyname);
            if(type.equals("D")) {
                tv_usuallyname.setText(departments.get(position).getDepartmentName());
            }else if(type.equals("U")) {
                tv_usuallyname.setText(users.get(position).getName());
            }else if(type.equals("N")) {
                    tv_usuallyname.setText(users.get(position).getName());
                }
            return view;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the exit view has this activity as its click listener. Tapping it finishes the
        // screen.
        switch (v.getId()){
            case R.id.tv_usuall_exit:
                finish();
                break;
        }
    }
}
