package com.zalrorel.winkchat.utils
