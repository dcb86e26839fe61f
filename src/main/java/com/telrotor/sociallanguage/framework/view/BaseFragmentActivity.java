package com.telrotor.sociallanguage.framework.view;

/**
 * Base of the screens made of support fragments (pagers of fragments). It has the same life cycle,
 * action bar and command plumbing as BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
