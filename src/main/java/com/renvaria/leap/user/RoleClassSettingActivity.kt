/*
 * Lets the user pick a role and a grade from two three-column grids and saves both to the server.
 * initView reads the edit flag and, when editing, turns the stored user's type and grade into
 * selected positions. initData then builds the option lists from string arrays and binds both
 * adapters. Each item click records its position, redraws its grid and re-checks whether the
 * confirm button is enabled. Confirming writes the chosen type and grade onto the current user,
 * posts it, and on success stores the returned user and closes the screen.
 */
package com.renvaria.leap.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.android.tu.loadingdialog.LoadingDialog
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewAdapter
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewSingleTypeProcessor
import com.arjinmc.expandrecyclerview.adapter.RecyclerViewViewHolder
import com.arjinmc.expandrecyclerview.style.RecyclerViewStyleHelper
import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.hjq.toast.ToastUtils
import com.lihang.ShadowLayout
import com.renvaria.leap.MainActivity
import com.renvaria.leap.R
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.expand.user
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.user.model.ClassGrade
import com.renvaria.leap.user.model.Role
import com.renvaria.leap.user.model.User
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.act_role_class_setting.*

class RoleClassSettingActivity : BaseActivity() {
    // True when opened with the "isEdt" extra; then existing values are preselected, and a
    // successful save just finishes instead of starting MainActivity.
    var isedt = false

    private lateinit var mRoleAdapter: RecyclerViewAdapter<Role>
    private lateinit var mRoleList: ArrayList<Role>

    // Index into mRoleList of the chosen role, with -1 meaning none; mGradeSelectedPosition works
    // the same way for mClassGradeList.
    private var mRoleSelectedPosition = -1

    private lateinit var mClassGradeList: ArrayList<ClassGrade>
    private lateinit var mRvClassGradeAdapter: RecyclerViewAdapter<ClassGrade>
    private var mGradeSelectedPosition = -1
    // Built on first use in doConfirm, then reused for every later request.
    private val loadingDialog by lazy {
        LoadingDialog.Builder(this)
            .setMessage("正在加载中，请稍后...")
            .setShowMessage(true)
            .create()
    }

    fun initView() {
        // Runs before initData, so the selected positions are already set when the adapters first
        // bind.
        isedt = intent.getBooleanExtra("isEdt", false)
        if (isedt) {
            // Preselect the stored role and grade when editing
            mRoleSelectedPosition = when (val type = user.type) {
                "parent" -> {
                    0
                }
                "student", "teacher" -> {
                    // Positions follow the order of R.array.Role (parent 0, student 1, teacher 2),
                    // so a stored "student" selects position 1.
                    if (type == "student") 1 else 2
                }
                else -> -1
            }
            // Grades are stored 1-based while positions are 0-based, so en_grade_cn 3 selects
            // position 2; a stored 0 gives -1, meaning no grade is chosen.
            mGradeSelectedPosition = user.en_grade_cn - 1
        }
        RecyclerViewStyleHelper.toGridView(rv_role, 3)
        // The same decoration instance is added to both grids, giving them identical horizontal
        // and vertical spacing.
        val dividerDecoration = RecyclerViewGridSpaceItemDecoration.Builder(this)
            .marginHorizontal(resources.getDimensionPixelSize(R.dimen.margin4))
            .marginVertical(resources.getDimensionPixelSize(R.dimen.margin8))
            .create()
        rv_role.addItemDecoration(dividerDecoration)
        RecyclerViewStyleHelper.toGridView(rv_class_level, 3)
        rv_class_level.addItemDecoration(dividerDecoration)
    }

    override fun initListeners() {
        super.initListeners()
        btn_confirm.setOnClickListener(this)
    }

    // Sets up the views before the data, because the adapters read the positions that initView may
    // preselect.
    override fun initView(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    fun initData() {
        val classGrades = resources.getStringArray(R.array.ClassGrade)
        val roles = resources.getStringArray(R.array.Role)
        mRoleList = ArrayList()
        mClassGradeList = ArrayList()

        // Codes are 1-based positions, so the third entry of R.array.Role gets code 3; doConfirm
        // maps these codes back to type strings.
        for (i in 0..roles.lastIndex) mRoleList.add(Role(i + 1, roles[i]))
        for (i in 0..classGrades.lastIndex) mClassGradeList.add(ClassGrade(i + 1, classGrades[i]))
        initRole()
        initClassGrade()
    }

    private fun initRole() {
        val recyclerViewSingleTypeProcessor: RecyclerViewSingleTypeProcessor<Role> =
            object : RecyclerViewSingleTypeProcessor<Role>() {
                override fun onBindViewHolder(
                    holder: RecyclerViewViewHolder?,
                    position: Int,
                    role: Role
                ) {
                    val sl = holder?.getView<ShadowLayout>(R.id.item_root)
                    val tv = holder?.getView<TextView>(R.id.tv_option_name)
                    tv?.text = role.name
                    // The highlight is recomputed on every bind, so after a click
                    // notifyDataSetChanged redraws the old and new selection together.
                    if (mRoleSelectedPosition == position) {
                        sl?.setShadowHidden(false)
                        tv?.isSelected = true
                    } else {
                        sl?.setShadowHidden(true)
                        tv?.isSelected = false
                    }
                    // The position is captured at bind time; a click replaces the previous choice,
                    // so at most one role is highlighted.
                    holder?.itemView?.setOnClickListener {
                        mRoleSelectedPosition = position
                        mRoleAdapter.notifyDataSetChanged()
                        updateSelected()
                    }
                }
            }
        mRoleAdapter = RecyclerViewAdapter(
            this,
            mRoleList, R.layout.item_role,
            recyclerViewSingleTypeProcessor
        )
        rv_role.adapter = mRoleAdapter
    }

    private fun initClassGrade() {
        val recyclerViewSingleTypeProcessor: RecyclerViewSingleTypeProcessor<ClassGrade> =
            object : RecyclerViewSingleTypeProcessor<ClassGrade>() {
                override fun onBindViewHolder(
                    holder: RecyclerViewViewHolder?,
                    position: Int,
                    grade: ClassGrade
                ) {
                    val sl = holder?.getView<ShadowLayout>(R.id.item_root)
                    val tv = holder?.getView<TextView>(R.id.tv_option_name)
                    tv?.text = grade.name
                    if (mGradeSelectedPosition == position) {
                        sl?.setShadowHidden(false)
                        tv?.isSelected = true
                    } else {
                        sl?.setShadowHidden(true)
                        tv?.isSelected = false
                    }
                    holder?.itemView?.setOnClickListener {
                        mGradeSelectedPosition = position
                        mRvClassGradeAdapter.notifyDataSetChanged()
                        updateSelected()
                    }
                }
            }

        // Uses the same item layout as the role grid, so both lists rely on the ids item_root and
        // tv_option_name.
        mRvClassGradeAdapter = RecyclerViewAdapter(
            this,
            mClassGradeList,
            R.layout.item_role,
            recyclerViewSingleTypeProcessor
        )
        rv_class_level.adapter = mRvClassGradeAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.act_role_class_setting
    }

    // Only btn_confirm, registered in initListeners, is handled here.
    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        if (v.id == R.id.btn_confirm) {
            doConfirm()
        }
    }

    private fun doConfirm() {
        // With no role picked, indexing at -1 throws; this is caught and turned into null, so the
        // toast below asks the user to choose one.
        val role = try {
            mRoleList[mRoleSelectedPosition]
        } catch (e: Exception) {
            null
        }
        val classGrade = mClassGradeList[mGradeSelectedPosition]
        if (role == null) {
            ToastUtils.show("请选择身份")
            return
        }
        // Role codes follow the order of R.array.Role
        val type = when (role.code) {
            1 -> "parent"
            2 -> "student"
            3 -> "teacher"
            else -> "unknown"
        }
        // Codes are assigned from i + 1 in initData, so list entries carry a non-null code.
        val grade = classGrade.code!!
        // The type and grade are set on this object before posting, so the request body carries
        // the new choices.
        val currentUser = user
        currentUser.type = type
        currentUser.en_grade_cn = grade
        loadingDialog.show()
        HttpRes.requestPost(ApirRequest.user, currentUser, object : CustomCallBack<User>() {
            override fun onSuccess(t: User) {
                // The stored user is replaced by the server's returned version.
                user = t
                if (!isedt) {
                    // Only first-time setup moves on to the main screen, and it clears the task so
                    // Back cannot return here; in edit mode the screen just finishes.
                    startActivity(Intent(this@RoleClassSettingActivity, MainActivity().javaClass).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    ))
                }
                loadingDialog.dismiss()
                finish()
            }

            // Only the dialog is dismissed, and the screen stays open so the user can confirm
            // again.
            override fun onError(e: ApiException) {
                super.onError(e)
                loadingDialog.dismiss()
            }
        })
    }

    override fun getData() {
    }

    // The button is enabled only when both a role and a grade are selected; every item click in
    // either grid calls this.
    private fun updateSelected() {
        btn_confirm.isEnabled =
            mRoleSelectedPosition != -1 && mGradeSelectedPosition != -1
    }
}
