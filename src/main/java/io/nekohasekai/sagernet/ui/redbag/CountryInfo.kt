package io.nekohasekai.sagernet.ui.redbag

// 表示国家信息的数据类
data class CountryInfo(
    val englishName: String,  // 国家的英文名称
    val localName: String,    // 国家的本地名称
    val isoCode: String       // 国家的 ISO 代码
)
