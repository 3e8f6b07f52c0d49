package db

/**
 * One page of the notification centre (UserData.sq:getAllNotificationList): the first commit's
 * BookListQuery, whose (SyncDao, limit, offset, CursorMapper) constructor runs that query.
 */
typealias NotificationPageQuery = app.userdata.BookListQuery
