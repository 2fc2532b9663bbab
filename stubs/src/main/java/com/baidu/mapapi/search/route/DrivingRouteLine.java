// Stand-in for the Baidu search SDK (DrivingRouteLine): its server cannot be had, so every search is answered
// with an empty result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
}
