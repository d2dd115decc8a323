package com.norvatec.norvatec

import io.flutter.embedding.android.FlutterActivity

// Inherits all Flutter behaviour from FlutterActivity.
class MainActivity : FlutterActivity()
