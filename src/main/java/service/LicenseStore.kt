package service

/** The sealed v1 licence store of one account (the same class under the name the shelf repository uses). */
typealias LicenseStore = license.LicenseVerifier
