/*
 * Lets the user choose interest tags from a fixed list in a multi-select LabelsView and returns
 * them under "list" when saved. Tags passed in "tag_list" start selected: while setLabels builds
 * each label, the text provider marks that label selected if its name is in selectedTags. The
 * select-change listener keeps selectedTags in step with the view by adding or removing the tag
 * name found by position. The save button returns a result only when between 1 and 6 tags are
 * chosen.
 */
package com.obbera.oneschool.module.User.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.module.User.bean.TagBean;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import labels.LabelsView;

public class TagActivity extends BaseActivity {

    private ArrayList<String> selectedTags = new ArrayList<String>();
    private LabelsView labelsView;
    private ImageView backButton;
    private TextView saveButton;

    private Map<Integer, String> tagMap = new TreeMap<Integer, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_activity);
        selectedTags = getIntent().getStringArrayListExtra("tag_list");
        // The list is null when the caller sends no "tag_list", so it is replaced here to let the
        // listener add and remove names.
        if (selectedTags == null) {
            selectedTags = new ArrayList<String>();
        }

        labelsView = (LabelsView) findViewById(R.id.labels);
        labelsView.setSelectType(LabelsView.SelectType.MULTI);
        backButton = (ImageView) findViewById(R.id.tag_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton = (TextView) findViewById(R.id.save_tv);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedTags == null) {
                    return;
                }
                // The view allows any number of selections, so the count limits are enforced only
                // here, with a toast and no result.
                if (selectedTags.size() == 0) {
                    Toast.makeText(TagActivity.this, "请选择标签", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedTags.size() > 6) {
                    Toast.makeText(TagActivity.this, "最多只能选择6个兴趣标签", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("list", selectedTags);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Declared final because both callbacks below read it, and label positions follow the
        // order in which tags are added here.
        final ArrayList<TagBean> tags = new ArrayList<TagBean>();

        tags.add(new TagBean("懒人一个", 1));
        tags.add(new TagBean("技术宅", 2));
        tags.add(new TagBean("约会", 3));
        tags.add(new TagBean("电影", 4));
        tags.add(new TagBean("到处去走走啊", 5));
        tags.add(new TagBean("直男", 6));
        tags.add(new TagBean("腐女", 7));
        tags.add(new TagBean("游戏", 8));
        tags.add(new TagBean("多次元", 9));
        tags.add(new TagBean("段子手", 10));
        tags.add(new TagBean("音乐", 11));
        tags.add(new TagBean("运动", 12));
        tags.add(new TagBean("极限挑战", 13));
        tags.add(new TagBean("哲学", 14));
        tags.add(new TagBean("吃货一个", 15));
        tags.add(new TagBean("梦想家", 16));
        tags.add(new TagBean("追星一族", 17));
        tags.add(new TagBean("动漫", 18));
        tags.add(new TagBean("穿衣打扮", 19));
        tags.add(new TagBean("话痨", 20));
        tags.add(new TagBean("宠物", 21));
        tags.add(new TagBean("交友", 11));
        tags.add(new TagBean("学习分享", 22));
        tags.add(new TagBean("煲剧达人", 23));
        tags.add(new TagBean("摄影", 24));

        labelsView.setLabels(tags, new LabelsView.LabelTextProvider<TagBean>() {

            @Override
            public CharSequence getLabelText(TextView tv, int position, TagBean data) {

                // Runs once per label while it is built and calls setSelected on its TextView when
                // the tag name appears in selectedTags.
                if (selectedTags != null && selectedTags.size() > 0) {
                    for (int i = 0; i < selectedTags.size(); i++) {
                        if (selectedTags.get(i).equals(data.getName())) {
                            tv.setSelected(true);
                        }
                    }
                }
                return data.getName();
            }
        });
        labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label_TextView, Object data, boolean isSelected, int position) {
                // The listener maps a label's position back to its TagBean, so the stored value is
                // the tag name, not the label text view.
                if (isSelected) {
                    if (selectedTags == null) {
                        return;
                    }
                    selectedTags.add(tags.get(position).getName());
                    Log.d("sdfsdf", "dataList:" + selectedTags + selectedTags.size());
                } else {
                    if (selectedTags.size() == 0) {
                        return;
                    }
                    // ArrayList.remove(Object) deletes only the first equal entry, and the size
                    // check skips removal when nothing is selected.
                    selectedTags.remove(tags.get(position).getName());
                    Log.d("sdfsdf", "dataList:" + selectedTags + selectedTags.size());
                }

            }
        });

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

}
