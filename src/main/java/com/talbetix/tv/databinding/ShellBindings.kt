package com.talbetix.tv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.tv.R

class FragmentTvSplashBinding(root: View) : ViewDataBinding(root) {
    val textMessage: TextView = root.findViewById(R.id.textMessage)
}

class FragmentTvLoginBinding(root: View) : ViewDataBinding(root) {
    val inputEmail: TextView = root.findViewById(R.id.inputEmail)
    val inputPassword: TextView = root.findViewById(R.id.inputPassword)
    val buttonSignIn: View = root.findViewById(R.id.buttonSignIn)
    val buttonCodeLogin: View = root.findViewById(R.id.buttonCodeLogin)
    val buttonRegister: View = root.findViewById(R.id.buttonRegister)
}

class FragmentTvCodeLoginBinding(root: View) : ViewDataBinding(root) {
    val inputCode: TextView = root.findViewById(R.id.inputCode)
    val buttonSignIn: View = root.findViewById(R.id.buttonSignIn)
}

class FragmentTvRegisterBinding(root: View) : ViewDataBinding(root) {
    val inputName: TextView = root.findViewById(R.id.inputName)
    val inputEmail: TextView = root.findViewById(R.id.inputEmail)
    val inputPassword: TextView = root.findViewById(R.id.inputPassword)
    val inputConfirm: TextView = root.findViewById(R.id.inputConfirm)
    val textError: TextView = root.findViewById(R.id.textError)
    val buttonRegister: View = root.findViewById(R.id.buttonRegister)
}

class FragmentTvProfileBinding(root: View) : ViewDataBinding(root) {
    val tabManage: View = root.findViewById(R.id.tabManage)
    val tabPassword: View = root.findViewById(R.id.tabPassword)
    val buttonSignOut: View = root.findViewById(R.id.buttonSignOut)
}

class FragmentTvManageProfileBinding(root: View) : ViewDataBinding(root) {
    val tvName: TextView = root.findViewById(R.id.tvName)
    val tvEmail: TextView = root.findViewById(R.id.tvEmail)
    val avatars: RecyclerView = root.findViewById(R.id.avatars)
    val btnSave: View = root.findViewById(R.id.btnSave)
}

class FragmentTvChangePasswordBinding(root: View) : ViewDataBinding(root) {
    val container: View = root.findViewById(R.id.container)
    val inputCurrent: TextView = root.findViewById(R.id.inputCurrent)
    val inputNew: TextView = root.findViewById(R.id.inputNew)
    val inputConfirm: TextView = root.findViewById(R.id.inputConfirm)
    val buttonSave: View = root.findViewById(R.id.buttonSave)
}

class FragmentTvContactBinding(root: View) : ViewDataBinding(root) {
    val imageQR: ImageView = root.findViewById(R.id.imageQR)
}

class LayoutCustomDialogBinding(root: View) : ViewDataBinding(root) {
    val textTitle: TextView = root.findViewById(R.id.textTitle)
    val textMessage: TextView = root.findViewById(R.id.textMessage)
    val buttonPositive: TextView = root.findViewById(R.id.buttonPositive)
    val buttonNegative: TextView = root.findViewById(R.id.buttonNegative)
    val imageQR: ImageView = root.findViewById(R.id.imageQR)

    companion object {
        fun inflate(inflater: LayoutInflater) = LayoutCustomDialogBinding(inflater.inflate(R.layout.layout_custom_dialog, null))
    }
}
