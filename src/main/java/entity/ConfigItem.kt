package entity

/** One entry of the app's configuration: a system parameter of the backend (its name and value). */
typealias ConfigItem = com.pelnetec.talnenia.entity.SystemParamEntity
