package com.syrazo.niujia.entity
