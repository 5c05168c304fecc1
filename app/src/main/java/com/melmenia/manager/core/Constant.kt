/*
 * Shared constants: data item paths, DataMap key names and integer request codes used elsewhere in
 * the manager.
 */
package com.melmenia.manager.core

/**
 * Extends the manager path on the next line with a new_data_request segment.
 */
const val newDataRequestPath = "/watch_face_config/manager/new_data_request"
const val path = "/watch_face_config/manager"
const val newDataRequestKey = "new_data"

// 信息为请求路径
const val infoPath = "/settings/info"

// 通用设置所用请求码
const val screenTimeRequestCode = 1001
/**
 * Request codes are distinct integers: basic settings use 1001 to 1003, distance uses 2001, and
 * weather and temperature use 3001 and 3002.
 */
const val hourFormatRequestCode = 1002
const val tapIndicatorRequestCode = 1003

// 通用设置所用键值
const val keyScreenTime = "SCREEN_TIME"
/**
 * Each key string is distinct, so entries stored under them in one DataMap do not overwrite each
 * other.
 */
const val keyHourFormat = "HOUR_FORMAT"
const val keyTapIndicator = "TAP_INDICATOR"
const val keyRemoteInstall = "REMOTE_INSTALL"

// 通用设置所用请求路径
const val basicSettingPath = "/settings/basic"

// 补充设置请求路径
const val extraSettingPath = "/settings/other"

// 远程安装请求码
const val remoteInstallRequestCode = 1234


//  距离单位请求码
const val distanceRequestCode = 2001
// 距离单位键值
const val keyDistanceUnit = "DISTANCE_UNIT"
// 温度单位请求码
const val temperatureRequestCode = 3002

// 同步配置请求路径
const val watchfaceConfigPath = "/settings/config"

// 同步补充配置请求路径
const val fitSettingPath = "/settings/fit"

// 同步天气配置请求路径
const val weatherSettingPath = "/settings/weather"

// 天气请求码
const val weatherRequestCode = 3001

// 天气单位键值
const val keyWeatherUnit = "WEATHER_UNIT"

// 天气温度键值
const val keyWeatherTemperature = "WEATHER_TEMPERATURE"

// 复杂功能请求路径
const val complicationRequestPath = "/settings/compliation"
// 复杂功能解析请求路径
const val complicationParsePath = "/settings/compliation/parse"
// 电量状态请求路径
const val batteryRequestPath = "/settings/battery"

// 复杂功能发送成功的请求路径
const val complicationUpdatePhonePath = "/settings/compliation/success"
