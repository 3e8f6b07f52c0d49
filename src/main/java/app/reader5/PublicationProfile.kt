package app.reader5
