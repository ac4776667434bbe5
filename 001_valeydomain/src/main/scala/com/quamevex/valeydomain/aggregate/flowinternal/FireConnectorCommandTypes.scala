package com.quamevex.valeydomain.aggregate.flowinternal
