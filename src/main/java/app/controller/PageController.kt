package app.controller

/** The controller a screen may hold for its page (BaseActivity.controller). */
class PageController
