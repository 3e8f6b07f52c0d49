package com.pelnetec.talnenia.tools.upgrade

import com.pelnetec.talnenia.security.RuntimeRestrictedFileProvider

/**
 * 升级文件的 FileProvider
 */
class WebsiteUpgradeFileProvider : RuntimeRestrictedFileProvider()
